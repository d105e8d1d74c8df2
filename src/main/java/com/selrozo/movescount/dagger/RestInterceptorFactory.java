/*
 * Supplies an OkHttp Interceptor as a RestInterceptor built around a SettingsStore taken from the
 * provider, with a new interceptor on each get.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.rest.RestInterceptor;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RestInterceptorFactory implements Factory<Interceptor> {
  private final ApiModule module;

  private final Provider<SettingsStore> settingsStoreProvider;

  @Override
  public Interceptor get() {  
    // The store is resolved at each get, so each interceptor wraps whichever SettingsStore the
    // provider returns at that moment.
    SettingsStore settingsStore = settingsStoreProvider.get();
    return Preconditions.checkNotNull(
        new RestInterceptor(settingsStore), "Cannot return null from a non-@Nullable @Provides method");
  }

  private RestInterceptorFactory(
      ApiModule module, Provider<SettingsStore> settingsStoreProvider) {  
    assert module != null;
    this.module = module;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  /**
   * The result is typed as a plain Interceptor, so callers see only the OkHttp interface.
   */
  public static Factory<Interceptor> create(
      ApiModule module, Provider<SettingsStore> settingsStoreProvider) {  
    return new RestInterceptorFactory(module, settingsStoreProvider);
  }
}
