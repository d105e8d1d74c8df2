package com.selrozo.movescount.dagger;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a StorageContext built directly from the injected Context, with no database in between.
 */
public final class StorageContextFactory implements Factory<com.selrozo.movescount.storage.StorageContext> {
  private final StorageModule module;

  private final Provider<Context> contextProvider;

  /**
   * One new StorageContext per call; this factory holds no instance between calls.
   */
  @Override
  public com.selrozo.movescount.storage.StorageContext get() {  
    Context context = contextProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.StorageContext(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  private StorageContextFactory(
      StorageModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static Factory<com.selrozo.movescount.storage.StorageContext> create(
      StorageModule module, Provider<Context> contextProvider) {  
    return new StorageContextFactory(module, contextProvider);
  }
}
