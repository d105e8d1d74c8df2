package com.selrozo.movescount.dagger;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a LocalStore built directly from the injected Context, with no Database in between.
 */
public final class LocalStoreFactory implements Factory<com.selrozo.movescount.storage.LocalStore> {
  private final StorageModule module;

  private final Provider<Context> contextProvider;

  /**
   * One new LocalStore per call; this factory holds no instance between calls.
   */
  @Override
  public com.selrozo.movescount.storage.LocalStore get() {  
    Context context = contextProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.LocalStore(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  private LocalStoreFactory(
      StorageModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static Factory<com.selrozo.movescount.storage.LocalStore> create(
      StorageModule module, Provider<Context> contextProvider) {  
    return new LocalStoreFactory(module, contextProvider);
  }
}
