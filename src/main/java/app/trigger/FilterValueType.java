/*
 * Lists string, date, number and boolean value types, plus UNKNOWN.
 */
package app.trigger;

public enum FilterValueType {
  STRING,
  DATE,
  NUMBER,
  BOOLEAN,
  UNKNOWN
}
