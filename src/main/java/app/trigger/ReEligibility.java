/*
 * Reports re-eligibility as zero, unlimited or a count, and writes itself as JSON.
 */
package app.trigger;

import org.json.JSONObject;

public interface ReEligibility extends com.appboy.models.IPutIntoJson<JSONObject> {

  boolean isZeroEligibility();

  boolean isUnlimited();

  Integer getEligibilityCount();
}
