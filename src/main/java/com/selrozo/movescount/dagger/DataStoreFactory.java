package com.selrozo.movescount.dagger;

import com.selrozo.movescount.storage.Database;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies DataStore as a DatabaseDataStore over the injected Database.
 */
public final class DataStoreFactory implements Factory<com.selrozo.movescount.storage.DataStore> {
  private final StorageModule module;

  private final Provider<Database> databaseProvider;

  /**
   * The DataStore, BackupStore, JsonStore and SyncStore factories all take a Database provider;
   * whether they share one database depends on what it returns.
   */
  @Override
  public com.selrozo.movescount.storage.DataStore get() {  
    Database database = databaseProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.DatabaseDataStore(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  private DataStoreFactory(
      StorageModule module, Provider<Database> databaseProvider) {  
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static Factory<com.selrozo.movescount.storage.DataStore> create(
      StorageModule module, Provider<Database> databaseProvider) {  
    return new DataStoreFactory(module, databaseProvider);
  }
}
