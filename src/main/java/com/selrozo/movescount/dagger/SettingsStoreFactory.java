/*
 * Builds a SettingsStore from SharedPreferences. Each get reads preferences from the provider and
 * wraps them in a new store.
 */
package com.selrozo.movescount.dagger;

import android.content.SharedPreferences;

import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsStoreFactory implements Factory<SettingsStore> {
  private final AppModule2 module;

  private final Provider<SharedPreferences> preferencesProvider;

  @Override
  public SettingsStore get() {  
    // The store is not cached, so repeated gets yield distinct SettingsStore objects.
    SharedPreferences preferences = preferencesProvider.get();
    return Preconditions.checkNotNull(new SettingsStore(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  private SettingsStoreFactory(
      AppModule2 module, Provider<SharedPreferences> preferencesProvider) {  
    // These asserts fire only when assertions are enabled. Otherwise a null provider fails later,
    // inside get.
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static Factory<SettingsStore> create(
      AppModule2 module, Provider<SharedPreferences> preferencesProvider) {  
    return new SettingsStoreFactory(module, preferencesProvider);
  }
}
