/*
 * Builds the authentication interceptor by wrapping the CredentialStore from its provider in an
 * AuthQueryInterceptor. InterceptingHttpClientFactory adds the result as its second application
 * interceptor, after the header one.
 */
package com.selrozo.movescount.dagger;

import javax.inject.Provider;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.rest.AuthQueryInterceptor;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuthInterceptorFactory implements Factory<Interceptor> {
  /**
   * Held as a provider so the store is fetched only when get runs, not when the factory is built.
   */
  private final Provider<CredentialStore> controller;

  private final ApiModule module;

  private AuthInterceptorFactory(ApiModule module, Provider<CredentialStore> controller) {
    assert module != null;
    this.module = module;
    assert controller != null;
    this.controller = controller;
  }

  @Override
  public Interceptor get() {
    // Each call creates a new interceptor around whatever store the provider returns at that
    // moment.
    return Preconditions.checkNotNull(
        new AuthQueryInterceptor(controller.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Interceptor> create(ApiModule module, Provider<CredentialStore> controller) {
    return new AuthInterceptorFactory(module, controller);
  }
}
