/*
 * Turns the shared Retrofit instance into a MovescountService through Retrofit.create, which
 * builds a dynamic proxy from the interface's annotated methods. Every request it makes goes
 * through the base URL, converters and intercepted client that RetrofitFactory configured.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.rest.MovescountService;

import javax.inject.Provider;

import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MovescountServiceFactory implements Factory<MovescountService> {
  private final Provider<Retrofit> retrofit;

  private final ApiModule module;

  private MovescountServiceFactory(ApiModule module, Provider<Retrofit> retrofit) {
    assert module != null;
    this.module = module;
    assert retrofit != null;
    this.retrofit = retrofit;
  }

  @Override
  public MovescountService get() {
    // A new proxy is created on every get call.
    return Preconditions.checkNotNull(
        retrofit.get().create(MovescountService.class),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MovescountService> create(ApiModule module, Provider<Retrofit> retrofit) {
    return new MovescountServiceFactory(module, retrofit);
  }
}
