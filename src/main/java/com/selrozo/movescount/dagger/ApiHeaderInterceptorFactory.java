/*
 * Supplies the header slot of the HTTP client setup with a PassThroughInterceptor that needs no
 * dependencies; InterceptingHttpClientFactory adds it as its first application interceptor.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.rest.PassThroughInterceptor;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiHeaderInterceptorFactory implements Factory<Interceptor> {
  private final ApiModule module;

  private ApiHeaderInterceptorFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Interceptor get() {
    // A new instance is made on every get call, and a new expression is never null, so
    // checkNotNull cannot fail here.
    return Preconditions.checkNotNull(
        new PassThroughInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Interceptor> create(ApiModule module) {
    return new ApiHeaderInterceptorFactory(module);
  }
}
