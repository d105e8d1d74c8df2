package com.selrozo.movescount.dagger;

import com.selrozo.movescount.storage.Database;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies SyncStore as a DatabaseSyncStore over the injected Database.
 */
public final class SyncStoreFactory implements Factory<com.selrozo.movescount.storage.SyncStore> {
  private final StorageModule module;

  private final Provider<Database> databaseProvider;

  /**
   * New DatabaseSyncStore per call; the Database comes from the provider each time, so this
   * factory holds none itself.
   */
  @Override
  public com.selrozo.movescount.storage.SyncStore get() {  
    Database database = databaseProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.DatabaseSyncStore(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  private SyncStoreFactory(
      StorageModule module, Provider<Database> databaseProvider) {  
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static Factory<com.selrozo.movescount.storage.SyncStore> create(
      StorageModule module, Provider<Database> databaseProvider) {  
    return new SyncStoreFactory(module, databaseProvider);
  }
}
