/*
 * Builds an OkHttpClient with its connect, read and write timeouts each set to 20 seconds.
 */
package com.selrozo.movescount.dagger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final ModuleMarker module;

  @Override
  public OkHttpClient get() {  
    // 20000 ms is 20 s. Every call builds a separate client, so clients from different calls share
    // no connection pool.
    return Preconditions.checkNotNull(
        new OkHttpClient.Builder()
            .connectTimeout(20000L, TimeUnit.MILLISECONDS)
            .readTimeout(20000L, TimeUnit.MILLISECONDS)
            .writeTimeout(20000L, TimeUnit.MILLISECONDS)
            .build(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private OkHttpClientFactory(ModuleMarker module) {  
    assert module != null;
    this.module = module;
  }

  public static Factory<OkHttpClient> create(ModuleMarker module) {  
    return new OkHttpClientFactory(module);
  }
}
