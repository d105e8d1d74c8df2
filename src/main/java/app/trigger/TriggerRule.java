package app.trigger;

import org.json.JSONObject;

/**
 * Read-only timing, priority and re-eligibility settings of one trigger rule.
 */
public interface TriggerRule extends com.appboy.models.IPutIntoJson<JSONObject> {

  long getStartTime();

  long getEndTime();

  int getPriority();

  int getDelay();

  int getTimeout();

  ReEligibility getReEligibility();

  int getMinSecondsSinceLastTrigger();
}
