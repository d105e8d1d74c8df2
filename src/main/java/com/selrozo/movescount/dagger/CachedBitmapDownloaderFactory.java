/*
 * Builds a CachedBitmapDownloader on demand: each get pulls an ImageCache from the injected
 * provider and wraps it in a new downloader. Instances come only from create, because the
 * constructor is private.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.storage.cache.ImageCache;
import com.selrozo.movescount.util.CachedBitmapDownloader;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CachedBitmapDownloaderFactory implements Factory<CachedBitmapDownloader> {
  private final UtilModule module;

  private final Provider<ImageCache> imageStorageProvider;

  @Override
  public CachedBitmapDownloader get() {  
    // The provider is asked on every call, so whether downloaders share one cache depends on that
    // provider.
    ImageCache imageStorage = imageStorageProvider.get();
    return Preconditions.checkNotNull(
        new CachedBitmapDownloader(imageStorage),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private CachedBitmapDownloaderFactory(
      UtilModule module, Provider<ImageCache> imageStorageProvider) {  
    // These null checks run only with assertions enabled; otherwise a null argument is stored.
    assert module != null;
    this.module = module;
    assert imageStorageProvider != null;
    this.imageStorageProvider = imageStorageProvider;
  }

  public static Factory<CachedBitmapDownloader> create(
      UtilModule module, Provider<ImageCache> imageStorageProvider) {  
    return new CachedBitmapDownloaderFactory(module, imageStorageProvider);
  }
}
