/*
 * Callback that decides whether to handle a purchase and receives it with an arrival time.
 */
package app.trigger;

public interface TimedEventCallback extends EventListCallback {

  void onEventAt(Purchase purchase, long arrivalTime);

  boolean shouldHandle(Purchase purchase);
}
