/*
 * Creates a FirmwareUpdater from six device-side collaborators: sensor state, the sensor
 * connector, the device service wrapper, the HeartRateManager, the WatchList and the
 * SettingsStore. create() hands the DeviceModule and six providers to the private constructor.
 * get() asks every provider for a value in a fixed order, then passes them all to one new
 * FirmwareUpdater. Asking heartRateManagerProvider may in turn build a HeartRateManager together
 * with its own inputs.
 */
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

public final class FirmwareUpdaterFactory implements Factory<FirmwareUpdater> {
  private final DeviceModule module;

  private final Provider<SensorStateManager> sensorStateManagerProvider;

  private final Provider<SensorConnector> sensorConnectorProvider;

  private final Provider<SelrozoDeviceServiceWrapper> wrapperProvider;

  private final Provider<HeartRateManager> heartRateManagerProvider;

  private final Provider<WatchList> watchListProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  @Override
  public final FirmwareUpdater get() {
    // The local names here do not match their types: deviceRegistryCache holds the
    // SensorStateManager, deviceManager the SensorConnector, and so on. What matters is the
    // position each one takes in the constructor call below.
    SensorStateManager deviceRegistryCache = sensorStateManagerProvider.get();
    SensorConnector deviceManager = sensorConnectorProvider.get();
    SelrozoDeviceServiceWrapper wrapper = wrapperProvider.get();
    HeartRateManager sdsConnectionManager = heartRateManagerProvider.get();
    WatchList profileStore = watchListProvider.get();
    SettingsStore storage = settingsStoreProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new FirmwareUpdater(deviceRegistryCache, deviceManager, wrapper, sdsConnectionManager, profileStore, storage), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Parameter order here must match create() and the field assignments. The asserts reject null
   * providers only when assertions are enabled.
   */
  private FirmwareUpdaterFactory(DeviceModule module, Provider<SensorStateManager> sensorStateManagerProvider, Provider<SensorConnector> sensorConnectorProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<HeartRateManager> heartRateManagerProvider, Provider<WatchList> watchListProvider, Provider<SettingsStore> settingsStoreProvider) {
    assert module != null;
    this.module = module;
    assert sensorStateManagerProvider != null;
    this.sensorStateManagerProvider = sensorStateManagerProvider;
    assert sensorConnectorProvider != null;
    this.sensorConnectorProvider = sensorConnectorProvider;
    assert wrapperProvider != null;
    this.wrapperProvider = wrapperProvider;
    assert heartRateManagerProvider != null;
    this.heartRateManagerProvider = heartRateManagerProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static Factory<FirmwareUpdater> create(DeviceModule module, Provider<SensorStateManager> sensorStateManagerProvider, Provider<SensorConnector> sensorConnectorProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<HeartRateManager> heartRateManagerProvider, Provider<WatchList> watchListProvider, Provider<SettingsStore> settingsStoreProvider) {
    return new FirmwareUpdaterFactory(module, sensorStateManagerProvider, sensorConnectorProvider, wrapperProvider, heartRateManagerProvider, watchListProvider, settingsStoreProvider);
  }
}
