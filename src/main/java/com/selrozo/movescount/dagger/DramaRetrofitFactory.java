/*
 * Builds a Retrofit client for one backend base URL, resolved through BackendUrl.of and sent over
 * the injected OkHttpClient. Each get() builds a new Retrofit.
 */
package com.selrozo.movescount.dagger;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import com.selrozo.movescount.rest.BackendUrl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class DramaRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  @Override
  public Retrofit get() {  
    OkHttpClient okHttpClient = okHttpClientProvider.get();
    // Whatever BackendUrl.of returns is normalised below. A value such as "host/api" becomes
    // "host/api/", while "host/api/" passes through unchanged, so the slash is never doubled.
    String dramaUrl = BackendUrl.of("https://api-prod.example/drama/drama");
    // Retrofit requires the base URL to end with a slash
    String baseUrl = !dramaUrl.endsWith("/")
        ? dramaUrl + "/"
        : dramaUrl;
    return Preconditions.checkNotNull(
        new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).build(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private DramaRetrofitFactory(
      ApiModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static Factory<Retrofit> create(
      ApiModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    return new DramaRetrofitFactory(module, okHttpClientProvider);
  }
}
