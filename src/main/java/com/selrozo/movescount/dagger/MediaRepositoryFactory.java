package com.selrozo.movescount.dagger;

import com.selrozo.movescount.storage.DatabaseProvider;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies MediaRepository as a MediaImageStorage over the injected DatabaseProvider.
 */
public final class MediaRepositoryFactory implements Factory<com.selrozo.movescount.storage.MediaRepository> {
  private final StorageModule module;

  private final Provider<DatabaseProvider> databaseProvider;

  /**
   * A new MediaImageStorage per call; the DatabaseProvider is fetched from the provider each time rather
   * than held by this factory.
   */
  @Override
  public com.selrozo.movescount.storage.MediaRepository get() {  
    DatabaseProvider database = databaseProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.MediaImageStorage(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  private MediaRepositoryFactory(
      StorageModule module, Provider<DatabaseProvider> databaseProvider) {  
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static Factory<com.selrozo.movescount.storage.MediaRepository> create(
      StorageModule module, Provider<DatabaseProvider> databaseProvider) {  
    return new MediaRepositoryFactory(module, databaseProvider);
  }
}
