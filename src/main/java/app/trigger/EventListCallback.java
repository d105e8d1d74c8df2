/*
 * Callback that receives a list of purchases in one call.
 */
package app.trigger;

import java.util.List;

public interface EventListCallback {
  void onEvents(List<Purchase> purchases);
}
