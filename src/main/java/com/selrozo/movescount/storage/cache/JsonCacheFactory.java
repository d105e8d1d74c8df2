/*
 * Dagger factory producing a new JsonCache on every get, pulling Gson and the CacheStore from
 * their providers at that moment. create is the only way to obtain one; the constructor's asserts
 * reject null providers only when assertions are enabled.
 */
package com.selrozo.movescount.storage.cache;

public final class JsonCacheFactory implements dagger.internal.Factory<JsonCache> {
  private final javax.inject.Provider<com.google.gson.Gson> gsonProvider;
  private final javax.inject.Provider<CacheStore> storeProvider;

  public JsonCache get() {  
    return new JsonCache(
        gsonProvider.get(), storeProvider.get());
  }

  private JsonCacheFactory(
      javax.inject.Provider<com.google.gson.Gson> gsonProvider, 
      javax.inject.Provider<CacheStore> storeProvider) {  
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  public static dagger.internal.Factory<JsonCache> create(
      javax.inject.Provider<com.google.gson.Gson> gsonProvider, 
      javax.inject.Provider<CacheStore> storeProvider) {  
    return new JsonCacheFactory(gsonProvider, storeProvider);
  }
}
