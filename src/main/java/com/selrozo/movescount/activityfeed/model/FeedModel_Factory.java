/*
 * Dagger factory that builds a new FeedModel on each get() call and passes it through the members
 * injector. It checks the injector only with an assert, which runs only when the JVM has
 * assertions enabled.
 */
package com.selrozo.movescount.activityfeed.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class FeedModel_Factory implements Factory<FeedModel> {
  private final MembersInjector<FeedModel> feedModelMembersInjector;

  public FeedModel_Factory(MembersInjector<FeedModel> feedModelMembersInjector) {
    assert feedModelMembersInjector != null;
    this.feedModelMembersInjector = feedModelMembersInjector;
  }

  @Override
  public FeedModel get() {
    // A new, empty model is made on every call, so callers share state only if they share the
    // returned instance.
    return MembersInjectors.injectMembers(feedModelMembersInjector, new FeedModel());
  }

  public static Factory<FeedModel> create(MembersInjector<FeedModel> feedModelMembersInjector) {
    return new FeedModel_Factory(feedModelMembersInjector);
  }
}
