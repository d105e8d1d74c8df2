package com.selrozo.movescount.dagger;

import com.selrozo.movescount.storage.DatabaseProvider;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies DeviceStore as a DeviceStorage over the injected DatabaseProvider.
 */
public final class DeviceStoreFactory implements Factory<com.selrozo.movescount.storage.DeviceStore> {
  private final StorageModule module;

  private final Provider<DatabaseProvider> databaseProvider;

  /**
   * The DeviceStore, MediaRepository, MoveRepository and WorkoutStore factories all take a DatabaseProvider provider;
   * whether they share one database depends on what it returns.
   */
  @Override
  public com.selrozo.movescount.storage.DeviceStore get() {  
    DatabaseProvider database = databaseProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.DeviceStorage(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  private DeviceStoreFactory(
      StorageModule module, Provider<DatabaseProvider> databaseProvider) {  
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static Factory<com.selrozo.movescount.storage.DeviceStore> create(
      StorageModule module, Provider<DatabaseProvider> databaseProvider) {  
    return new DeviceStoreFactory(module, databaseProvider);
  }
}
