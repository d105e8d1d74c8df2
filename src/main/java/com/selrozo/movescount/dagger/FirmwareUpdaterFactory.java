package com.selrozo.movescount.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connection.FirmwareUpdater;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

/**
 * Produces FirmwareUpdater instances; each get() constructs a new one from six dependencies
 * resolved in that call.
 */
public final class FirmwareUpdaterFactory implements Factory<FirmwareUpdater> {
  private final DeviceModule module;

  private final Provider<SensorStateManager> deviceRegistryCacheProvider;

  private final Provider<SensorConnector> deviceManagerProvider;

  private final Provider<SelrozoDeviceServiceWrapper> wrapperProvider;

  private final Provider<HeartRateManager> sdsConnectionManagerProvider;

  private final Provider<WatchList> profileStoreProvider;

  private final Provider<SettingsStore> storageProvider;

  @Override
  public final FirmwareUpdater get() {
    // Providers are asked in constructor-argument order; a throwing provider stops the rest and no
    // updater is built.
    SensorStateManager deviceRegistryCache = deviceRegistryCacheProvider.get();
    // Resolving the SensorConnector may construct its whole dependency graph; if that provider is
    // unscoped, each FirmwareUpdater gets its own connector.
    SensorConnector deviceManager = deviceManagerProvider.get();
    SelrozoDeviceServiceWrapper wrapper = wrapperProvider.get();
    HeartRateManager sdsConnectionManager = sdsConnectionManagerProvider.get();
    WatchList profileStore = profileStoreProvider.get();
    SettingsStore storage = storageProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new FirmwareUpdater(deviceRegistryCache, deviceManager, wrapper, sdsConnectionManager, profileStore, storage), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Private; create() is the only entry. The asserts check providers only with assertions enabled,
   * so a null one otherwise shows up as a NullPointerException in get().
   */
  private FirmwareUpdaterFactory(DeviceModule module, Provider<SensorStateManager> deviceRegistryCacheProvider, Provider<SensorConnector> deviceManagerProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<HeartRateManager> sdsConnectionManagerProvider, Provider<WatchList> profileStoreProvider, Provider<SettingsStore> storageProvider) {
    assert module != null;
    this.module = module;
    assert deviceRegistryCacheProvider != null;
    this.deviceRegistryCacheProvider = deviceRegistryCacheProvider;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert wrapperProvider != null;
    this.wrapperProvider = wrapperProvider;
    assert sdsConnectionManagerProvider != null;
    this.sdsConnectionManagerProvider = sdsConnectionManagerProvider;
    assert profileStoreProvider != null;
    this.profileStoreProvider = profileStoreProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  /**
   * All parameter types differ, so an argument-order mistake fails to compile.
   */
  public static Factory<FirmwareUpdater> create(DeviceModule module, Provider<SensorStateManager> deviceRegistryCacheProvider, Provider<SensorConnector> deviceManagerProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<HeartRateManager> sdsConnectionManagerProvider, Provider<WatchList> profileStoreProvider, Provider<SettingsStore> storageProvider) {
    return new FirmwareUpdaterFactory(module, deviceRegistryCacheProvider, deviceManagerProvider, wrapperProvider, sdsConnectionManagerProvider, profileStoreProvider, storageProvider);
  }
}
