/*
 * Supplies ActivityDependencies to the injection graph: create() stores five providers, and each
 * get() asks every provider once and builds a new holder from the results. The private constructor
 * means instances come only from create(). Its asserts check the providers for null only when
 * assertions are enabled; otherwise a null provider surfaces as a NullPointerException in get().
 */
package com.selrozo.movescount.data;

import com.selrozo.movescount.activitytrend.CachedDailyActivityModel;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.storage.DatabaseProvider;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.cache.CacheStore;

import javax.inject.Provider;

public final class ActivityDependenciesFactory implements dagger.internal.Factory<ActivityDependencies> {
  private final Provider<CredentialStore> credentialStoreProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<CacheStore> cacheStoreProvider;
  private final Provider<DatabaseProvider> databaseProviderProvider;
  private final Provider<CachedDailyActivityModel> cachedActivityModelProvider;

  /**
   * Every call yields a distinct ActivityDependencies, but its fields are shared across calls
   * whenever a provider returns the same object each time; an exception from any provider aborts
   * the build.
   */
  @Override
  public ActivityDependencies get() {
    // Arguments follow the constructor's parameter order.
    return new ActivityDependencies(
        credentialStoreProvider.get(), 
        settingsStoreProvider.get(), 
        cacheStoreProvider.get(), 
        databaseProviderProvider.get(), 
        cachedActivityModelProvider.get());
  }

  private ActivityDependenciesFactory(Provider<CredentialStore> credentialStoreProvider, Provider<SettingsStore> settingsStoreProvider, Provider<CacheStore> cacheStoreProvider, Provider<DatabaseProvider> databaseProviderProvider, Provider<CachedDailyActivityModel> cachedActivityModelProvider) {  assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert cacheStoreProvider != null;
    this.cacheStoreProvider = cacheStoreProvider;
    assert databaseProviderProvider != null;
    this.databaseProviderProvider = databaseProviderProvider;
    assert cachedActivityModelProvider != null;
    this.cachedActivityModelProvider = cachedActivityModelProvider;
  }

  /**
   * Providers are passed through unchanged; no wrapping or caching happens here.
   */
  public static dagger.internal.Factory<ActivityDependencies> create(Provider<CredentialStore> credentialStoreProvider, Provider<SettingsStore> settingsStoreProvider, Provider<CacheStore> cacheStoreProvider, Provider<DatabaseProvider> databaseProviderProvider, Provider<CachedDailyActivityModel> cachedActivityModelProvider) {  
      return new ActivityDependenciesFactory(credentialStoreProvider, settingsStoreProvider, cacheStoreProvider, databaseProviderProvider, cachedActivityModelProvider);
  }
}
