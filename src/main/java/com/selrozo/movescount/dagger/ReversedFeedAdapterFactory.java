/*
 * Supplies a FeedAdapter as a ReversedFeedAdapter wrapping a new, empty FeedModel. Each get() call
 * builds both a new adapter and a new model, so no two adapters share a model.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activityfeed.core.ReversedFeedAdapter;
import com.selrozo.movescount.activityfeed.core.FeedAdapter;
import com.selrozo.movescount.activityfeed.model.FeedModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReversedFeedAdapterFactory implements Factory<FeedAdapter> {
  private final ModuleMarker module;

  @Override
  public FeedAdapter get() {  
    return Preconditions.checkNotNull(
        new ReversedFeedAdapter(new FeedModel()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ReversedFeedAdapterFactory(ModuleMarker module) {  
    // This check runs only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  public static Factory<FeedAdapter> create(ModuleMarker module) {  
    return new ReversedFeedAdapterFactory(module);
  }
}
