/*
 * Holds a list of com.appboy.d.a_2 items given at construction.
 */
package app.trigger;

import java.util.List;

public final class EventBatch {
  final List<com.appboy.d.a_2> items;

  public EventBatch(List<com.appboy.d.a_2> items) {
    this.items = items;
  }
}
