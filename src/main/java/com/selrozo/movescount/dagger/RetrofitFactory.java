/*
 * Builds the Retrofit instance used by the service factories from a Gson provider and the
 * OkHttpClient provider. It resolves the base URL through BackendUrl, forces a trailing slash and
 * registers two JSON converters in a fixed order.
 */
package com.selrozo.movescount.dagger;

import com.google.gson.Gson;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import com.selrozo.movescount.rest.BackendUrl;
import com.selrozo.movescount.rest.JsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClient;

  private final Provider<Gson> gson;

  private final ApiModule module;

  private RetrofitFactory(
      ApiModule module, Provider<Gson> gson, Provider<OkHttpClient> okHttpClient) {
    assert module != null;
    this.module = module;
    assert gson != null;
    this.gson = gson;
    assert okHttpClient != null;
    this.okHttpClient = okHttpClient;
  }

  @Override
  public Retrofit get() {
    Gson gsonInstance = gson.get();
    OkHttpClient client = okHttpClient.get();
    String baseURL = BackendUrl.of("https://api.example");
    // Retrofit rejects a base URL whose path does not end in a slash, so a value ending in /v2
    // becomes /v2/ here, while one that already ends in a slash is kept as is.
    baseURL = baseURL.endsWith("/") ? baseURL : baseURL + "/";
    // Retrofit asks converter factories in the order they were added, so JsonConverterFactory gets
    // the first chance at each type and Gson handles only what it declines.
    return Preconditions.checkNotNull(
        new Retrofit.Builder()
            .addConverterFactory(new JsonConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(gsonInstance))
            .baseUrl(baseURL)
            .client(client)
            .build(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      ApiModule module, Provider<Gson> gson, Provider<OkHttpClient> okHttpClient) {
    return new RetrofitFactory(module, gson, okHttpClient);
  }
}
