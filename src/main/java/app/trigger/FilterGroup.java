package app.trigger;

import java.util.List;

import org.json.JSONArray;

/**
 * Base for the And and Or groups. The list is kept as passed in, not copied.
 */
public abstract class FilterGroup implements EventFilter {

  private static final String logTag = com.appboy.f.c_2.a(FilterGroup.class);

  protected List<EventFilter> filters;

  @Override
  public final Object b_() {
    return this.toJsonArray();
  }

  protected FilterGroup(List<EventFilter> filters) {
    this.filters = filters;
  }

  /**
   * Each element is the member's own b_() value, so nested groups come out as nested arrays.
   */
  public final JSONArray toJsonArray() {
    JSONArray result = new JSONArray();

    try {
      for (EventFilter filter : this.filters) {
        result.put(filter.b_());
      }
    } catch (Exception e) {
      // catch all exceptions if anything went wrong.
    }

    return result;
  }
}
