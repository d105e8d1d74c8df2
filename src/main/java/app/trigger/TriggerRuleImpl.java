/*
 * Reads a trigger rule's time window, priority, delay, timeout and minimum gap from one JSON
 * object, using defaults for missing keys. It builds the re-eligibility from the same object and
 * writes all settings back out as one flat JSON object.
 */
package app.trigger;

import org.json.JSONException;
import org.json.JSONObject;

public final class TriggerRuleImpl implements TriggerRule {

  private final long startTime;
  private final long endTime;
  private final int priority;
  private final int minSecondsSinceLastTrigger;
  private final int delay;
  private final int timeout;
  private final ReEligibility reEligibility;

  @Override
  public final JSONObject forJsonPut() {
    return this.toJsonObject();
  }

  public TriggerRuleImpl(JSONObject ruleJson) {
    // A missing start_time, end_time, min_seconds_since_last_trigger or timeout defaults to -1,
    // while priority and delay default to 0.
    this.startTime = ruleJson.optLong("start_time", -1L);
    this.endTime = ruleJson.optLong("end_time", -1L);
    this.priority = ruleJson.optInt("priority", 0);
    this.minSecondsSinceLastTrigger = ruleJson.optInt("min_seconds_since_last_trigger", -1);
    this.delay = ruleJson.optInt("delay", 0);
    this.timeout = ruleJson.optInt("timeout", -1);
    // Passing the same ruleJson means re_eligibility is read from the same level as the other
    // keys.
    this.reEligibility = new ReEligibilityImpl(ruleJson);
  }

  @Override
  public final long getStartTime() {
    return this.startTime;
  }

  @Override
  public final long getEndTime() {
    return this.endTime;
  }

  @Override
  public final int getPriority() {
    return this.priority;
  }

  @Override
  public final int getDelay() {
    return this.delay;
  }

  @Override
  public final int getTimeout() {
    return this.timeout;
  }

  @Override
  public final ReEligibility getReEligibility() {
    return this.reEligibility;
  }

  public final int getMinSecondsSinceLastTrigger() {
    return this.minSecondsSinceLastTrigger;
  }

  private JSONObject toJsonObject() {
    JSONObject json;

    try {
      // Starts from the re-eligibility object and adds the other keys to it, so the output has
      // re_eligibility next to start_time and the rest, matching the input shape.
      json = this.reEligibility.forJsonPut();
      json.put("start_time", this.startTime);
      json.put("end_time", this.endTime);
      json.put("priority", this.priority);
      json.put("min_seconds_since_last_trigger", this.minSecondsSinceLastTrigger);
      json.put("timeout", this.timeout);
      json.put("delay", this.delay);
    } catch (JSONException e) {
      // A JSONException discards the partly built object and returns null.
      json = null;
    }

    return json;
  }
}
