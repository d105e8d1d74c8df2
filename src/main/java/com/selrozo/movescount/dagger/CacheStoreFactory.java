/*
 * Binds CacheStore to FileCacheStore. get() fetches a Context from the injected provider and wraps
 * it in a new file-backed store, which callers see only through the CacheStore interface.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.storage.cache.CacheStore;
import com.selrozo.movescount.storage.cache.FileCacheStore;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheStoreFactory implements Factory<CacheStore> {
  private final StorageModule module;

  private final Provider<Context> contextProvider;

  /**
   * Each call makes a separate FileCacheStore; this factory keeps no reference to earlier ones.
   */
  @Override
  public CacheStore get() {  
    // The Context is fetched on each call, so every store is made with whatever the provider
    // returns at that moment.
    Context context = contextProvider.get();
    return Preconditions.checkNotNull(
        new FileCacheStore(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  private CacheStoreFactory(
      StorageModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * The only entry point, since the constructor is private.
   */
  public static Factory<CacheStore> create(
      StorageModule module, Provider<Context> contextProvider) {  
    return new CacheStoreFactory(module, contextProvider);
  }
}
