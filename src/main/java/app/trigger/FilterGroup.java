package app.trigger;

import java.util.List;

import org.json.JSONArray;

/**
 * Base for the And and Or groups. The list is kept as passed in, not copied.
 */
public abstract class FilterGroup implements EventFilter {

  private static final String logTag = com.appboy.support.AppboyLogger.getAppboyLogTag(FilterGroup.class);

  protected List<EventFilter> filters;

  @Override
  public final Object forJsonPut() {
    return this.toJsonArray();
  }

  protected FilterGroup(List<EventFilter> filters) {
    this.filters = filters;
  }

  /**
   * Each element is the member's own forJsonPut() value, so nested groups come out as nested arrays.
   */
  public final JSONArray toJsonArray() {
    JSONArray result = new JSONArray();

    try {
      for (EventFilter filter : this.filters) {
        result.put(filter.forJsonPut());
      }
    } catch (Exception e) {
      // catch all exceptions if anything went wrong.
    }

    return result;
  }
}
