/*
 * Event of type "open" with no session, carrying only its timestamps.
 */
package app.trigger;

public final class OpenEvent extends BaseEvent implements Event {
  public OpenEvent() {
  }

  @Override
  public final String getName() {
    return "open";
  }
}
