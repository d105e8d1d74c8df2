package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activitytrend.CachedDailyActivityModel;
import com.selrozo.movescount.activitytrend.TrendCache;
import com.selrozo.movescount.storage.cache.JsonCache;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Wraps the JsonCache from storageProvider in a new CachedDailyActivityModel on each get() call.
 */
public final class ProvideTrendCacheFactory implements Factory<TrendCache> {
  private final ActivityTrendModule module;
  private final Provider<JsonCache> storageProvider;

  @Override
  public TrendCache get() {  
    TrendCache provided = new CachedDailyActivityModel(storageProvider.get());
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Null arguments are caught only with assertions enabled; otherwise they surface in get().
   */
  private ProvideTrendCacheFactory(ActivityTrendModule module, Provider<JsonCache> storageProvider) {  
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public static Factory<TrendCache> create(ActivityTrendModule module, Provider<JsonCache> storageProvider) {  
    return new ProvideTrendCacheFactory(module, storageProvider);
  }
}
