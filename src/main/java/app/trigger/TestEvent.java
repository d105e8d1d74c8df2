/*
 * Event of type "test" with no session, carrying only its timestamps.
 */
package app.trigger;

public final class TestEvent extends BaseEvent implements Event {
  public TestEvent() {
  }

  @Override
  public final String getName() {
    return "test";
  }
}
