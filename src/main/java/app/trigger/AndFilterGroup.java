package app.trigger;

import java.util.List;

/**
 * Matches only when every member matches, and stops at the first filter that fails.
 */
public final class AndFilterGroup extends FilterGroup implements EventFilter {
  public AndFilterGroup(List<EventFilter> filters) {
    super(filters);
  }

  @Override
  public final boolean matches(Event event) {
    // Every filter has to match; an empty group never matches.
    boolean allMatch = false;
    for (EventFilter filter : this.filters) {
      if (!filter.matches(event)) {
        return false;
      }
      allMatch = true;
    }

    return allMatch;
  }
}
