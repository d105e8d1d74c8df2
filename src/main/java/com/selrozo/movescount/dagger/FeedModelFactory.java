package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activityfeed.core.FeedCache;
import com.selrozo.movescount.activityfeed.model.FeedModel;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a FeedModel already filled through the injected FeedCache.
 */
public final class FeedModelFactory implements Factory<FeedModel> {
  private final ModuleMarker module;

  private final Provider<FeedCache> feedCacheProvider;

  /**
   * feedCacheProvider yields the FeedCache; each call loads into a new empty FeedModel, and
   * callers receive what load returns, not the argument passed in.
   */
  @Override
  public FeedModel get() {  
    FeedCache presenter = feedCacheProvider.get();
    return Preconditions.checkNotNull(
        presenter.loadModel(new FeedModel()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private FeedModelFactory(
      ModuleMarker module, Provider<FeedCache> feedCacheProvider) {  
    assert module != null;
    this.module = module;
    assert feedCacheProvider != null;
    this.feedCacheProvider = feedCacheProvider;
  }

  public static Factory<FeedModel> create(
      ModuleMarker module, Provider<FeedCache> feedCacheProvider) {  
    return new FeedModelFactory(module, feedCacheProvider);
  }
}
