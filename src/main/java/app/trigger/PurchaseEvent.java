/*
 * Payload event holding a product id, and its type name is always "purchase".
 */
package app.trigger;

public final class PurchaseEvent extends BasePayloadEvent {
  String productId;

  public PurchaseEvent(String productId, com.appboy.models.outgoing.AppboyProperties payload, Session session) {
    super(payload, session);
    this.productId = productId;
  }

  @Override
  public final String getName() {
    return "purchase";
  }
}
