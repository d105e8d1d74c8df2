package app.trigger;

public abstract class BasePayloadEvent extends BaseEvent implements PayloadEvent {
  private com.appboy.d.b.a_2 payload;

  /**
   * Payload and session are stored as given, with no validation or copy.
   */
  protected BasePayloadEvent(com.appboy.d.b.a_2 payload, Session session) {
    super(session);
    this.payload = payload;
  }

  @Override
  public final com.appboy.d.b.a_2 getPayload() {
    return this.payload;
  }
}
