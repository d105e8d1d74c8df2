/*
 * Holds one re-eligibility number read from a rule's JSON and classifies it: 0 means zero, -1
 * means unlimited, and a positive value is a count.
 */
package app.trigger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReEligibilityImpl implements ReEligibility {

  private final int reEligibility;

  @Override
  public final JSONObject forJsonPut() {
    return this.toJsonObject();
  }

  public ReEligibilityImpl(JSONObject ruleJson) {
    // A missing key defaults to -1, so an absent setting reads as unlimited.
    this.reEligibility = ruleJson.optInt("re_eligibility", -1);
  }

  @Override
  public final boolean isZeroEligibility() {
    return this.reEligibility == 0;
  }

  @Override
  public final boolean isUnlimited() {
    return this.reEligibility == -1;
  }

  @Override
  public final Integer getEligibilityCount() {
    // Zero and negative values give null; for example -1 yields null and 3 yields 3.
    return this.reEligibility > 0 ? this.reEligibility : null;
  }

  private JSONObject toJsonObject() {
    JSONObject json;

    try {
      json = new JSONObject();
      json.put("re_eligibility", this.reEligibility);
    } catch (JSONException e) {
      // On a JSON error, null is returned.
      json = null;
    }

    return json;
  }
}
