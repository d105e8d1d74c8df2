/*
 * Supplies ApiClients for injection. Each get() asks the Gson and OkHttpClient providers for their
 * current instances and builds a new ApiClients from them. Instances come only from the static
 * create(), which keeps the module and both providers for the factory's lifetime.
 */
package com.selrozo.movescount.dagger;

import com.google.gson.Gson;
import com.selrozo.movescount.activityfeed.retrofit.ApiClients;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiClientsFactory implements Factory<ApiClients> {
  private final ModuleMarker module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> clientProvider;

  @Override
  public ApiClients get() {  
    // Gson is obtained before the client. Any scoping of either is decided by the providers passed
    // to create().
    Gson gson = gsonProvider.get();
    OkHttpClient okHttpClient = clientProvider.get();
    return Preconditions.checkNotNull(
        new ApiClients(gson, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ApiClientsFactory(
      ModuleMarker module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {  
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  public static Factory<ApiClients> create(
      ModuleMarker module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {  
    return new ApiClientsFactory(module, gsonProvider, clientProvider);
  }
}
