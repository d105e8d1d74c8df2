/*
 * Event that also carries a properties payload.
 */
package app.trigger;

public interface PayloadEvent extends Event {
  com.appboy.models.outgoing.AppboyProperties getPayload();
}
