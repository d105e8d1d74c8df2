/*
 * Adds to the timed, session-bound event a properties payload set at construction and returned as
 * is.
 */
package app.trigger;

public abstract class BasePayloadEvent extends BaseEvent implements PayloadEvent {
  private com.appboy.models.outgoing.AppboyProperties payload;

  protected BasePayloadEvent(com.appboy.models.outgoing.AppboyProperties payload, Session session) {
    super(session);
    this.payload = payload;
  }

  @Override
  public final com.appboy.models.outgoing.AppboyProperties getPayload() {
    return this.payload;
  }
}
