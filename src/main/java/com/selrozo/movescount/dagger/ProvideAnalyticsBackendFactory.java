/*
 * Chooses FlurryBackend as the AnalyticsBackend implementation, built from the Context and
 * SettingsStore fetched from their providers on each get() call. The declared return type is the
 * interface, and ProvideAnalyticsFactory takes a backend only through that interface.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.analytics.AnalyticsBackend;
import com.selrozo.movescount.analytics.FlurryBackend;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAnalyticsBackendFactory implements Factory<AnalyticsBackend> {
  private final AppModule3 module;
  private final Provider<Context> contextProvider;
  private final Provider<SettingsStore> settingsStoreProvider;

  @Override
  public AnalyticsBackend get() {  
    // Changing backends means changing only this constructor call. The declared type on the left
    // keeps callers and the null check as they are.
    AnalyticsBackend provided = new FlurryBackend(contextProvider.get(), settingsStoreProvider.get());
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideAnalyticsBackendFactory(AppModule3 module, Provider<Context> contextProvider, Provider<SettingsStore> settingsStoreProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static Factory<AnalyticsBackend> create(AppModule3 module, Provider<Context> contextProvider, Provider<SettingsStore> settingsStoreProvider) {  
    return new ProvideAnalyticsBackendFactory(module, contextProvider, settingsStoreProvider);
  }
}
