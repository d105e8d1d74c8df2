/*
 * Builds a new MoveStorage on every get() from the DatabaseProvider and Gson that its two
 * providers return at that call. create() forwards to the private constructor, which stores the
 * module and both providers in final fields, and nothing is cached between calls.
 */
package com.selrozo.movescount.dagger;

import com.google.gson.Gson;
import com.selrozo.movescount.storage.DatabaseProvider;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies MoveRepository as a MoveStorage, pairing the injected DatabaseProvider with the injected Gson.
 */
public final class MoveRepositoryFactory implements Factory<com.selrozo.movescount.storage.MoveRepository> {
  private final StorageModule module;

  private final Provider<DatabaseProvider> databaseProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Reads the DatabaseProvider before Gson; if that provider throws, Gson is never requested.
   */
  @Override
  public com.selrozo.movescount.storage.MoveRepository get() {  
    DatabaseProvider database = databaseProvider.get();
    Gson gson = gsonProvider.get();
    // checkNotNull is given a freshly constructed object, so it cannot throw here; any failure
    // comes from the providers or the MoveStorage constructor.
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.storage.MoveStorage(database, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  private MoveRepositoryFactory(
      StorageModule module,
      Provider<DatabaseProvider> databaseProvider,
      Provider<Gson> gsonProvider) {  
    // These asserts stop null arguments only when assertions are enabled; otherwise a null
    // provider is stored and fails as an exception in get().
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static Factory<com.selrozo.movescount.storage.MoveRepository> create(
      StorageModule module,
      Provider<DatabaseProvider> databaseProvider,
      Provider<Gson> gsonProvider) {  
    return new MoveRepositoryFactory(module, databaseProvider, gsonProvider);
  }
}
