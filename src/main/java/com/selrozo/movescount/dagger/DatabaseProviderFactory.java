package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.storage.DatabaseProvider;
import com.selrozo.movescount.storage.SQLiteDatabaseHolder;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the DatabaseProvider, implemented by SQLiteDatabaseHolder on the injected Context.
 */
public final class DatabaseProviderFactory implements Factory<DatabaseProvider> {
  private final StorageModule module;

  private final Provider<Context> contextProvider;

  /**
   * Every call constructs a new SQLiteDatabaseHolder; this factory does not cache it, so any reuse must be
   * arranged where it is bound.
   */
  @Override
  public DatabaseProvider get() {  
    Context context = contextProvider.get();
    return Preconditions.checkNotNull(
        new SQLiteDatabaseHolder(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  private DatabaseProviderFactory(
      StorageModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static Factory<DatabaseProvider> create(
      StorageModule module, Provider<Context> contextProvider) {  
    return new DatabaseProviderFactory(module, contextProvider);
  }
}
