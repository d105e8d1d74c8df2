/*
 * Base for trigger events that takes one time reading at construction, keeps it in milliseconds
 * and in whole seconds, and may hold a session. It also gives subclasses a helper that turns a
 * Base64 campaign id into its leading part.
 */
package app.trigger;

import android.util.Base64;

public abstract class BaseEvent implements Event {

  private static final String logTag = com.appboy.support.AppboyLogger.getAppboyLogTag(BaseEvent.class);

  private long time;
  private long timeSeconds;
  private Session session;

  protected BaseEvent() {
    this.time = TimeUtils.getCurrentTimeMillis();
    // Both fields come from one reading, and integer division truncates, so 1999 ms gives 1
    // second.
    this.timeSeconds = this.time / 1000L;
  }

  protected BaseEvent(Session session) {
    this();
    this.session = session;
  }

  @Override
  public final long getTimeSeconds() {
    return this.timeSeconds;
  }

  @Override
  public final long getTime() {
    return this.time;
  }

  @Override
  public final Session getSession() {
    return this.session;
  }

  // Decodes the Base64 campaign id and keeps the part before the first underscore.
  protected static String parseCampaignId(String encodedCampaignId) {
    if (!com.appboy.support.StringUtils.isNullOrBlank(encodedCampaignId)) {
      try {
        // Flag 0 is Base64.DEFAULT; a decoded "abc_def" yields "abc".
        return (new String(Base64.decode(encodedCampaignId, 0))).split("_")[0];
      } catch (Exception e) {
        String.format("Unexpected error decoding Base64 encoded campaign Id %s", encodedCampaignId);
      }
    }

    // Reached for null or blank input and after any decoding error.
    return null;
  }
}
