/*
 * Dagger factory that builds a new CachedBitmapDownloader on each get call, taking a fresh
 * ImageCache from its provider each time. create is the static way to obtain one; the constructor
 * only asserts that the provider is non-null.
 */
package com.selrozo.movescount.util;

import dagger.internal.Factory;

import com.selrozo.movescount.storage.cache.ImageCache;

import javax.inject.Provider;

public final class CachedBitmapDownloader_Factory implements Factory<CachedBitmapDownloader> {
  private final Provider<ImageCache> tempImageCacheProvider;

  public CachedBitmapDownloader_Factory(Provider<ImageCache> tempImageCacheProvider) {  
    assert tempImageCacheProvider != null;
    this.tempImageCacheProvider = tempImageCacheProvider;
  }

  @Override
  public CachedBitmapDownloader get() {  
    return new CachedBitmapDownloader(tempImageCacheProvider.get());
  }

  public static Factory<CachedBitmapDownloader> create(Provider<ImageCache> tempImageCacheProvider) {  
    return new CachedBitmapDownloader_Factory(tempImageCacheProvider);
  }
}
