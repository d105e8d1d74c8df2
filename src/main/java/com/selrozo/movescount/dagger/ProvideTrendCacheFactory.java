/*
 * Exposes the TrendCache type to injection by adapting a JsonCache. create() records the
 * ActivityTrendModule and the JsonCache provider for the private constructor.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activitytrend.CachedDailyActivityModel;
import com.selrozo.movescount.activitytrend.TrendCache;
import com.selrozo.movescount.storage.cache.JsonCache;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Wraps the JsonCache from jsonCacheProvider in a new CachedDailyActivityModel on each get() call.
 */
public final class ProvideTrendCacheFactory implements Factory<TrendCache> {
  private final ActivityTrendModule module;
  private final Provider<JsonCache> jsonCacheProvider;

  @Override
  public TrendCache get() {  
    // The JsonCache is requested again on each call, so two TrendCache instances share one
    // JsonCache only if jsonCacheProvider returns a shared instance.
    TrendCache provided = new CachedDailyActivityModel(jsonCacheProvider.get());
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideTrendCacheFactory(ActivityTrendModule module, Provider<JsonCache> jsonCacheProvider) {  
    assert module != null;
    this.module = module;
    assert jsonCacheProvider != null;
    this.jsonCacheProvider = jsonCacheProvider;
  }

  public static Factory<TrendCache> create(ActivityTrendModule module, Provider<JsonCache> jsonCacheProvider) {  
    return new ProvideTrendCacheFactory(module, jsonCacheProvider);
  }
}
