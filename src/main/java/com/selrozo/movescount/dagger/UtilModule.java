/*
 * Empty class; RandomFactory and CachedBitmapDownloaderFactory take an instance when created.
 */
package com.selrozo.movescount.dagger;

public final class UtilModule {
}
