/*
 * Assembles the main OkHttpClient from three interceptor providers and one shared timeout. The
 * header and auth interceptors become application interceptors and the third becomes a network
 * interceptor; RetrofitFactory then uses the built client.
 */
package com.selrozo.movescount.dagger;

import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InterceptingHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * OkHttp runs network interceptors for each request that reaches the server, including redirect
   * hops, but not for responses served from its cache.
   */
  private final Provider<Interceptor> networkInterceptor;

  private final Provider<Interceptor> authInterceptor;

  private final Provider<Interceptor> headerInterceptor;

  private final ApiModule module;

  /**
   * Constructor arguments come in the order header, auth, network, unlike the field order; create
   * passes them on in that same order.
   */
  private InterceptingHttpClientFactory(
      ApiModule module,
      Provider<Interceptor> headerInterceptor,
      Provider<Interceptor> authInterceptor,
      Provider<Interceptor> networkInterceptor) {
    assert module != null;
    this.module = module;
    assert headerInterceptor != null;
    this.headerInterceptor = headerInterceptor;
    assert authInterceptor != null;
    this.authInterceptor = authInterceptor;
    assert networkInterceptor != null;
    this.networkInterceptor = networkInterceptor;
  }

  @Override
  public OkHttpClient get() {
    // Application interceptors run in the order added, so header sees each request before auth
    // does.
    Interceptor header = headerInterceptor.get();
    Interceptor auth = authInterceptor.get();
    Interceptor network = networkInterceptor.get();
    // 20_000 ms is 20 seconds, used alike for connect, read and write.
    long timeout = 20_000L;
    return Preconditions.checkNotNull(
        new OkHttpClient.Builder()
            .addInterceptor(header)
            .addInterceptor(auth)
            .addNetworkInterceptor(network)
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .build(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      ApiModule module,
      Provider<Interceptor> headerInterceptor,
      Provider<Interceptor> authInterceptor,
      Provider<Interceptor> networkInterceptor) {
    return new InterceptingHttpClientFactory(
        module, headerInterceptor, authInterceptor, networkInterceptor);
  }
}
