package com.selrozo.movescount.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

/**
 * Produces HeartRateManager instances; every get() builds a new one from six dependencies fetched
 * in that same call.
 */
public final class HeartRateManagerFactory implements Factory<HeartRateManager> {
  private final DeviceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SettingsStore> storageProvider;

  private final Provider<SelrozoDeviceServiceWrapper> wrapperProvider;

  private final Provider<WatchStateStore> deviceScannerProvider;

  private final Provider<SensorStateManager> deviceRegistryCacheProvider;

  private final Provider<WatchList> profileStoreProvider;

  @Override
  public final HeartRateManager get() {
    // Providers are resolved in constructor-argument order; if one throws, the remaining providers
    // are skipped and no manager is created.
    Context context = contextProvider.get();
    SettingsStore storage = storageProvider.get();
    SelrozoDeviceServiceWrapper wrapper = wrapperProvider.get();
    WatchStateStore deviceScanner = deviceScannerProvider.get();
    // The SensorStateManager passed here is shared with other consumers only when its provider
    // returns the same instance every time.
    SensorStateManager deviceRegistryCache = deviceRegistryCacheProvider.get();
    WatchList profileStore = profileStoreProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new HeartRateManager(context, storage, wrapper, deviceScanner, deviceRegistryCache, profileStore), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Private, so instances come only from create(); the asserts reject null providers only when
   * assertions are enabled.
   */
  private HeartRateManagerFactory(DeviceModule module, Provider<Context> contextProvider, Provider<SettingsStore> storageProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<WatchStateStore> deviceScannerProvider, Provider<SensorStateManager> deviceRegistryCacheProvider, Provider<WatchList> profileStoreProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert wrapperProvider != null;
    this.wrapperProvider = wrapperProvider;
    assert deviceScannerProvider != null;
    this.deviceScannerProvider = deviceScannerProvider;
    assert deviceRegistryCacheProvider != null;
    this.deviceRegistryCacheProvider = deviceRegistryCacheProvider;
    assert profileStoreProvider != null;
    this.profileStoreProvider = profileStoreProvider;
  }

  /**
   * All parameter types differ, so a misordered call fails to compile.
   */
  public static Factory<HeartRateManager> create(DeviceModule module, Provider<Context> contextProvider, Provider<SettingsStore> storageProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<WatchStateStore> deviceScannerProvider, Provider<SensorStateManager> deviceRegistryCacheProvider, Provider<WatchList> profileStoreProvider) {
    return new HeartRateManagerFactory(module, contextProvider, storageProvider, wrapperProvider, deviceScannerProvider, deviceRegistryCacheProvider, profileStoreProvider);
  }
}
