package com.selrozo.movescount.dagger;

import com.selrozo.movescount.storage.Database;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies BackupStore as a DatabaseBackupStore over the injected Database.
 */
public final class BackupStoreFactory implements Factory<com.selrozo.movescount.storage.BackupStore> {
  private final StorageModule module;

  private final Provider<Database> databaseProvider;

  /**
   * A new DatabaseBackupStore per call; the Database is fetched from the provider each time rather
   * than held by this factory.
   */
  @Override
  public com.selrozo.movescount.storage.BackupStore get() {  
    Database database = databaseProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.DatabaseBackupStore(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  private BackupStoreFactory(
      StorageModule module, Provider<Database> databaseProvider) {  
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static Factory<com.selrozo.movescount.storage.BackupStore> create(
      StorageModule module, Provider<Database> databaseProvider) {  
    return new BackupStoreFactory(module, databaseProvider);
  }
}
