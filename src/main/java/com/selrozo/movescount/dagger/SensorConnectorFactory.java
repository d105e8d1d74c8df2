/*
 * Builds a SensorConnector from ten providers covering Bluetooth access and state, sensor and
 * watch state, device-service callbacks, the HeartRateManager, device info storage, capability
 * lookup, the service wrapper and settings. create() passes the module and providers through the
 * private constructor into final fields, and each get() reads every provider once before
 * constructing the connector. SensorStateManager, WatchStateStore, SelrozoDeviceServiceWrapper and
 * SettingsStore are also HeartRateManager constructor arguments. Whether the connector and its
 * HeartRateManager see the same objects therefore depends on how those providers are scoped.
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import javax.inject.Provider;

/**
 * Produces SensorConnector instances; every get() builds a new connector from ten dependencies
 * resolved in that same call.
 */
public final class SensorConnectorFactory implements Factory<SensorConnector> {
  private final DeviceModule module;

  /**
   * Supplies the platform BluetoothManager; this factory only forwards it to the connector and
   * never calls it.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider;

  private final Provider<SensorStateManager> sensorStateManagerProvider;

  private final Provider<WatchStateStore> watchStateStoreProvider;

  private final Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider;

  private final Provider<HeartRateManager> heartRateManagerProvider;

  private final Provider<DeviceInfoStore> deviceStorageProvider;

  private final Provider<DeviceCapabilityFactory> deviceIdGeneratorProvider;

  /**
   * Read once per get(); the factory keeps only the provider, never a wrapper instance of its own.
   */
  private final Provider<SelrozoDeviceServiceWrapper> wrapperProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  @Override
  public final SensorConnector get() {
    // Providers are asked in constructor-argument order; an exception from any of them stops the
    // rest and no connector is created.
    BluetoothManager bluetoothManager = bluetoothManagerProvider.get();
    // Local names such as connectivity, deviceScanner and sdsListener differ from the types they
    // hold; the type decides which constructor slot each value fills.
    BluetoothStateMonitor connectivity = bluetoothStateMonitorProvider.get();
    // The SensorStateManager and HeartRateManager are also injected elsewhere; the same instance
    // reaches every consumer only if their providers return one shared object.
    SensorStateManager deviceRegistryCache = sensorStateManagerProvider.get();
    WatchStateStore deviceScanner = watchStateStoreProvider.get();
    DeviceServiceCallbacks sdsListener = deviceServiceCallbacksProvider.get();
    // Whatever this provider does to produce the HeartRateManager runs inside this get(), so a
    // failure there also stops the connector from being built.
    HeartRateManager sdsConnectionManager = heartRateManagerProvider.get();
    DeviceInfoStore deviceStorage = deviceStorageProvider.get();
    // DeviceInfoStore and DeviceCapabilityFactory are read after the HeartRateManager, so a throw
    // from either discards the instances the earlier providers returned in this call.
    DeviceCapabilityFactory deviceIdGenerator = deviceIdGeneratorProvider.get();
    // If this provider is unscoped, this connector and other consumers each get a separate
    // SelrozoDeviceServiceWrapper.
    SelrozoDeviceServiceWrapper wrapper = wrapperProvider.get();
    // SettingsStore is read last and passed last; reordering these reads changes only which
    // provider runs first, since each local still goes to its own constructor slot.
    SettingsStore storage = settingsStoreProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new SensorConnector(bluetoothManager, connectivity, deviceRegistryCache, deviceScanner, sdsListener, sdsConnectionManager, deviceStorage, deviceIdGenerator, wrapper, storage), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Private so that create() is the only way in; the asserts guard against null providers only
   * when assertions are enabled.
   */
  private SensorConnectorFactory(DeviceModule module, Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider, Provider<SensorStateManager> sensorStateManagerProvider, Provider<WatchStateStore> watchStateStoreProvider, Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider, Provider<HeartRateManager> heartRateManagerProvider, Provider<DeviceInfoStore> deviceStorageProvider, Provider<DeviceCapabilityFactory> deviceIdGeneratorProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<SettingsStore> settingsStoreProvider) {
    // Every assignment fills a final field, so the providers are fixed for the factory's lifetime
    // and every get() uses the same ones.
    assert module != null;
    this.module = module;
    assert bluetoothManagerProvider != null;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    assert bluetoothStateMonitorProvider != null;
    this.bluetoothStateMonitorProvider = bluetoothStateMonitorProvider;
    assert sensorStateManagerProvider != null;
    this.sensorStateManagerProvider = sensorStateManagerProvider;
    assert watchStateStoreProvider != null;
    this.watchStateStoreProvider = watchStateStoreProvider;
    assert deviceServiceCallbacksProvider != null;
    this.deviceServiceCallbacksProvider = deviceServiceCallbacksProvider;
    assert heartRateManagerProvider != null;
    this.heartRateManagerProvider = heartRateManagerProvider;
    assert deviceStorageProvider != null;
    this.deviceStorageProvider = deviceStorageProvider;
    assert deviceIdGeneratorProvider != null;
    this.deviceIdGeneratorProvider = deviceIdGeneratorProvider;
    assert wrapperProvider != null;
    this.wrapperProvider = wrapperProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  /**
   * Parameter order mirrors the constructor; all eleven types differ, so a misordered call fails
   * to compile.
   */
  public static Factory<SensorConnector> create(DeviceModule module, Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider, Provider<SensorStateManager> sensorStateManagerProvider, Provider<WatchStateStore> watchStateStoreProvider, Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider, Provider<HeartRateManager> heartRateManagerProvider, Provider<DeviceInfoStore> deviceStorageProvider, Provider<DeviceCapabilityFactory> deviceIdGeneratorProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<SettingsStore> settingsStoreProvider) {
    // Each call makes a separate factory with no state shared with other factories, returned only
    // through the Factory<SensorConnector> interface.
    return new SensorConnectorFactory(module, bluetoothManagerProvider, bluetoothStateMonitorProvider, sensorStateManagerProvider, watchStateStoreProvider, deviceServiceCallbacksProvider, heartRateManagerProvider, deviceStorageProvider, deviceIdGeneratorProvider, wrapperProvider, settingsStoreProvider);
  }
}
