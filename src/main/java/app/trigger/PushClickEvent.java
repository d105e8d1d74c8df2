/*
 * Push click event in a session, storing the campaign id decoded from Base64, or null.
 */
package app.trigger;

public final class PushClickEvent extends BaseEvent implements Event {
  String campaignId;

  public PushClickEvent(String encodedCampaignId, Session session) {
    super(session);
    this.campaignId = parseCampaignId(encodedCampaignId);
  }

  @Override
  public final String getName() {
    return "push_click";
  }
}
