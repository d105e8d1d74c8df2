/*
 * Provides a FeedAdapter built around a FeedModel obtained from modelProvider. create() stores the
 * module and provider, and every get() wraps a freshly requested model in a new adapter.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activityfeed.core.FeedAdapter;
import com.selrozo.movescount.activityfeed.model.FeedModel;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeedAdapterFactory implements Factory<FeedAdapter> {
  private final ModuleMarker module;

  private final Provider<FeedModel> modelProvider;

  /**
   * Unlike ReversedFeedAdapterFactory, the model comes from modelProvider, so a provider backed by
   * FeedModelFactory gives an adapter over loaded data.
   */
  @Override
  public FeedAdapter get() {  
    FeedModel model = modelProvider.get();
    // Each adapter comes from its own get() call on modelProvider, so two adapters share a model
    // only if that provider returns the same instance.
    return Preconditions.checkNotNull(
        new FeedAdapter(model), "Cannot return null from a non-@Nullable @Provides method");
  }

  private FeedAdapterFactory(
      ModuleMarker module, Provider<FeedModel> modelProvider) {  
    assert module != null;
    this.module = module;
    assert modelProvider != null;
    this.modelProvider = modelProvider;
  }

  public static Factory<FeedAdapter> create(
      ModuleMarker module, Provider<FeedModel> modelProvider) {  
    return new FeedAdapterFactory(module, modelProvider);
  }
}
