/*
 * Contract for trigger events: type name, seconds and milliseconds timestamps, session.
 */
package app.trigger;

public interface Event {
  String getName();

  long getTimeSeconds();

  long getTime();

  Session getSession();
}
