package com.selrozo.movescount.dagger;

import com.selrozo.movescount.storage.DatabaseProvider;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies WorkoutStore as a WorkoutStorage over the injected DatabaseProvider.
 */
public final class WorkoutStoreFactory implements Factory<com.selrozo.movescount.storage.WorkoutStore> {
  private final StorageModule module;

  private final Provider<DatabaseProvider> databaseProvider;

  /**
   * New WorkoutStorage per call; the DatabaseProvider comes from the provider each time, so this
   * factory holds none itself.
   */
  @Override
  public com.selrozo.movescount.storage.WorkoutStore get() {  
    DatabaseProvider database = databaseProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.WorkoutStorage(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  private WorkoutStoreFactory(
      StorageModule module, Provider<DatabaseProvider> databaseProvider) {  
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static Factory<com.selrozo.movescount.storage.WorkoutStore> create(
      StorageModule module, Provider<DatabaseProvider> databaseProvider) {  
    return new WorkoutStoreFactory(module, databaseProvider);
  }
}
