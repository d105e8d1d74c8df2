package com.selrozo.movescount.dagger;

import com.google.gson.Gson;
import com.selrozo.movescount.storage.Database;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies JsonStore as a DatabaseJsonStore, pairing the injected Database with the injected Gson.
 */
public final class JsonStoreFactory implements Factory<com.selrozo.movescount.storage.JsonStore> {
  private final StorageModule module;

  /**
   * Despite the name, storageProvider yields the Database, not a store.
   */
  private final Provider<Database> storageProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Reads the Database before Gson; if the Database provider throws, Gson is never requested.
   */
  @Override
  public com.selrozo.movescount.storage.JsonStore get() {  
    Database database = storageProvider.get();
    Gson gson = gsonProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.DatabaseJsonStore(database, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  private JsonStoreFactory(
      StorageModule module,
      Provider<Database> storageProvider,
      Provider<Gson> gsonProvider) {  
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static Factory<com.selrozo.movescount.storage.JsonStore> create(
      StorageModule module,
      Provider<Database> storageProvider,
      Provider<Gson> gsonProvider) {  
    return new JsonStoreFactory(module, storageProvider, gsonProvider);
  }
}
