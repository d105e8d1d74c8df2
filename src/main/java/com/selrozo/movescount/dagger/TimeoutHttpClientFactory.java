/*
 * Builds a separate OkHttpClient with no interceptors and 120-second connect, read and write
 * timeouts, six times the 20 seconds of the intercepted client.
 */
package com.selrozo.movescount.dagger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TimeoutHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private TimeoutHttpClientFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // Client without interceptors and with a longer timeout
    long longerTimeout = 120_000L;
    // Requests sent through this client get none of the header or auth handling that the
    // intercepted client adds.
    return Preconditions.checkNotNull(
        new OkHttpClient.Builder()
            .connectTimeout(longerTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(longerTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(longerTimeout, TimeUnit.MILLISECONDS)
            .build(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(ApiModule module) {
    return new TimeoutHttpClientFactory(module);
  }
}
