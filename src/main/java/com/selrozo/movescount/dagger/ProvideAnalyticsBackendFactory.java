package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.analytics.AnalyticsBackend;
import com.selrozo.movescount.analytics.FlurryBackend;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the AnalyticsBackend as a new FlurryBackend per get(), built from the Context and the
 * SettingsStore.
 */
public final class ProvideAnalyticsBackendFactory implements Factory<AnalyticsBackend> {
  private final AppModule3 module;
  private final Provider<Context> contextProvider;
  private final Provider<SettingsStore> storageProvider;

  @Override
  public AnalyticsBackend get() {  
    AnalyticsBackend provided = new FlurryBackend(contextProvider.get(), storageProvider.get());
    // A new expression never yields null, so this check cannot throw here.
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Nulls are caught here only when assertions are enabled, otherwise later in get().
   */
  private ProvideAnalyticsBackendFactory(AppModule3 module, Provider<Context> contextProvider, Provider<SettingsStore> storageProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public static Factory<AnalyticsBackend> create(AppModule3 module, Provider<Context> contextProvider, Provider<SettingsStore> storageProvider) {  
    return new ProvideAnalyticsBackendFactory(module, contextProvider, storageProvider);
  }
}
