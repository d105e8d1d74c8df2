/*
 * Dagger factory that builds an ImageCache from the current store, Gson and Randomizer providers.
 * Instances come only from create, which hands the three providers to the private constructor,
 * whose asserts reject null providers only when assertions are enabled.
 */
package com.selrozo.movescount.storage.cache;

public final class ImageCacheFactory implements dagger.internal.Factory<ImageCache> {
  private final javax.inject.Provider<CacheStore> storeProvider;
  private final javax.inject.Provider<com.google.gson.Gson> gsonProvider;
  private final javax.inject.Provider<com.selrozo.movescount.util.Randomizer> randomizerProvider;

  /**
   * Nothing is cached: each call constructs a new ImageCache, which reloads and purges its
   * metadata.
   */
  public ImageCache get() {  
    return new ImageCache(
        storeProvider.get(), 
        gsonProvider.get(), 
        randomizerProvider.get());
  }

  private ImageCacheFactory(
      javax.inject.Provider<CacheStore> storeProvider, 
      javax.inject.Provider<com.google.gson.Gson> gsonProvider, 
      javax.inject.Provider<com.selrozo.movescount.util.Randomizer> randomizerProvider) {  
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert randomizerProvider != null;
    this.randomizerProvider = randomizerProvider;
  }

  public static dagger.internal.Factory<ImageCache> create(
      javax.inject.Provider<CacheStore> storeProvider, 
      javax.inject.Provider<com.google.gson.Gson> gsonProvider, 
      javax.inject.Provider<com.selrozo.movescount.util.Randomizer> randomizerProvider) {  
    return new ImageCacheFactory(storeProvider, gsonProvider, randomizerProvider);
  }
}
