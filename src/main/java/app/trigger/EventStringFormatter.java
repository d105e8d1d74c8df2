/*
 * Formats one purchase as a string and also receives purchase lists.
 */
package app.trigger;

public interface EventStringFormatter extends EventListCallback {
  String format(Purchase purchase);
}
