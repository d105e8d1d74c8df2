/*
 * Turns the shared Retrofit instance into a DramaService through Retrofit.create, which builds a
 * proxy from the interface's annotated methods. The service therefore uses the base URL,
 * converters and client set in RetrofitFactory.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.rest.DramaService;

import javax.inject.Provider;

import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DramaServiceFactory implements Factory<DramaService> {
  private final Provider<Retrofit> retrofit;

  private final ApiModule module;

  private DramaServiceFactory(ApiModule module, Provider<Retrofit> retrofit) {
    assert module != null;
    this.module = module;
    assert retrofit != null;
    this.retrofit = retrofit;
  }

  @Override
  public DramaService get() {
    // Each get asks the provider for Retrofit and builds a fresh proxy from it.
    return Preconditions.checkNotNull(
        retrofit.get().create(DramaService.class),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DramaService> create(ApiModule module, Provider<Retrofit> retrofit) {
    return new DramaServiceFactory(module, retrofit);
  }
}
