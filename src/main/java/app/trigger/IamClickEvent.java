/*
 * Event for an in-app message click that keeps the decoded campaign id, which may be null, and an
 * optional button id.
 */
package app.trigger;

public final class IamClickEvent extends BaseEvent implements Event {
  String campaignId;
  String buttonId;

  public IamClickEvent(String encodedCampaignId) {
    this.campaignId = parseCampaignId(encodedCampaignId);
  }

  public IamClickEvent(String encodedCampaignId, String buttonId) {
    this(encodedCampaignId);
    this.buttonId = buttonId;
  }

  @Override
  public final String getName() {
    return "iam_click";
  }
}
