/*
 * Supplies the FeedCache interface as a FeedModelCache over a CacheStore, so callers typed on
 * FeedCache never see the concrete class. Every get() makes a new cache on whatever store
 * cacheStoreProvider returns at that moment.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activityfeed.core.FeedCache;
import com.selrozo.movescount.activityfeed.core.FeedModelCache;
import com.selrozo.movescount.storage.cache.CacheStore;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeedCacheFactory implements Factory<FeedCache> {
  private final ModuleMarker module;

  private final Provider<CacheStore> cacheStoreProvider;

  @Override
  public FeedCache get() {  
    CacheStore storage = cacheStoreProvider.get();
    // Swapping the implementation needs only a different class here, as long as it implements
    // FeedCache and accepts the CacheStore.
    return Preconditions.checkNotNull(
        new FeedModelCache(storage), "Cannot return null from a non-@Nullable @Provides method");
  }

  private FeedCacheFactory(
      ModuleMarker module, Provider<CacheStore> cacheStoreProvider) {  
    assert module != null;
    this.module = module;
    assert cacheStoreProvider != null;
    this.cacheStoreProvider = cacheStoreProvider;
  }

  public static Factory<FeedCache> create(
      ModuleMarker module, Provider<CacheStore> cacheStoreProvider) {  
    return new FeedCacheFactory(module, cacheStoreProvider);
  }
}
