/*
 * Adds a single-event callback to the purchase-list callback.
 */
package app.trigger;

public interface EventCallback extends EventListCallback {
  void onEvent(Event event);
}
