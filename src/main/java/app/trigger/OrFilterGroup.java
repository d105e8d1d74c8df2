/*
 * Matches when any member filter matches, stopping at the first hit.
 */
package app.trigger;

import java.util.List;

public final class OrFilterGroup extends FilterGroup implements EventFilter {
  public OrFilterGroup(List<EventFilter> filters) {
    super(filters);
  }

  @Override
  public final boolean matches(Event event) {
    for (EventFilter filter : this.filters) {
      if (filter.matches(event)) {
        return true;
      }
    }

    // An empty group reaches here, so it never matches.
    return false;
  }
}
