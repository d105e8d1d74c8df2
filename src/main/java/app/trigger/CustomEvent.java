/*
 * Payload event holding a custom name, though getName always reports "custom_event".
 */
package app.trigger;

public final class CustomEvent extends BasePayloadEvent {
  String eventName;

  public CustomEvent(String eventName, com.appboy.models.outgoing.AppboyProperties payload, Session session) {
    super(payload, session);
    this.eventName = eventName;
  }

  @Override
  public final String getName() {
    return "custom_event";
  }
}
