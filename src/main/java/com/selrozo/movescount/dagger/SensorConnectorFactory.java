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

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothStateMonitor> connectivityProvider;

  private final Provider<SensorStateManager> deviceRegistryCacheProvider;

  private final Provider<WatchStateStore> deviceScannerProvider;

  private final Provider<DeviceServiceCallbacks> sdsListenerProvider;

  private final Provider<HeartRateManager> sdsConnectionManagerProvider;

  private final Provider<DeviceInfoStore> deviceStorageProvider;

  private final Provider<DeviceCapabilityFactory> deviceIdGeneratorProvider;

  private final Provider<SelrozoDeviceServiceWrapper> wrapperProvider;

  private final Provider<SettingsStore> storageProvider;

  @Override
  public final SensorConnector get() {
    // Providers are asked in constructor-argument order; an exception from any of them stops the
    // rest and no connector is created.
    BluetoothManager bluetoothManager = bluetoothManagerProvider.get();
    BluetoothStateMonitor connectivity = connectivityProvider.get();
    // The SensorStateManager and HeartRateManager are also injected elsewhere; the same instance
    // reaches every consumer only if their providers return one shared object.
    SensorStateManager deviceRegistryCache = deviceRegistryCacheProvider.get();
    WatchStateStore deviceScanner = deviceScannerProvider.get();
    DeviceServiceCallbacks sdsListener = sdsListenerProvider.get();
    HeartRateManager sdsConnectionManager = sdsConnectionManagerProvider.get();
    DeviceInfoStore deviceStorage = deviceStorageProvider.get();
    DeviceCapabilityFactory deviceIdGenerator = deviceIdGeneratorProvider.get();
    // If this provider is unscoped, this connector and other consumers each get a separate
    // SelrozoDeviceServiceWrapper.
    SelrozoDeviceServiceWrapper wrapper = wrapperProvider.get();
    SettingsStore storage = storageProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new SensorConnector(bluetoothManager, connectivity, deviceRegistryCache, deviceScanner, sdsListener, sdsConnectionManager, deviceStorage, deviceIdGenerator, wrapper, storage), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Private so that create() is the only way in; the asserts guard against null providers only
   * when assertions are enabled.
   */
  private SensorConnectorFactory(DeviceModule module, Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> connectivityProvider, Provider<SensorStateManager> deviceRegistryCacheProvider, Provider<WatchStateStore> deviceScannerProvider, Provider<DeviceServiceCallbacks> sdsListenerProvider, Provider<HeartRateManager> sdsConnectionManagerProvider, Provider<DeviceInfoStore> deviceStorageProvider, Provider<DeviceCapabilityFactory> deviceIdGeneratorProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<SettingsStore> storageProvider) {
    assert module != null;
    this.module = module;
    assert bluetoothManagerProvider != null;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    assert connectivityProvider != null;
    this.connectivityProvider = connectivityProvider;
    assert deviceRegistryCacheProvider != null;
    this.deviceRegistryCacheProvider = deviceRegistryCacheProvider;
    assert deviceScannerProvider != null;
    this.deviceScannerProvider = deviceScannerProvider;
    assert sdsListenerProvider != null;
    this.sdsListenerProvider = sdsListenerProvider;
    assert sdsConnectionManagerProvider != null;
    this.sdsConnectionManagerProvider = sdsConnectionManagerProvider;
    assert deviceStorageProvider != null;
    this.deviceStorageProvider = deviceStorageProvider;
    assert deviceIdGeneratorProvider != null;
    this.deviceIdGeneratorProvider = deviceIdGeneratorProvider;
    assert wrapperProvider != null;
    this.wrapperProvider = wrapperProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  /**
   * Parameter order mirrors the constructor; all eleven types differ, so a misordered call fails
   * to compile.
   */
  public static Factory<SensorConnector> create(DeviceModule module, Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> connectivityProvider, Provider<SensorStateManager> deviceRegistryCacheProvider, Provider<WatchStateStore> deviceScannerProvider, Provider<DeviceServiceCallbacks> sdsListenerProvider, Provider<HeartRateManager> sdsConnectionManagerProvider, Provider<DeviceInfoStore> deviceStorageProvider, Provider<DeviceCapabilityFactory> deviceIdGeneratorProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<SettingsStore> storageProvider) {
    return new SensorConnectorFactory(module, bluetoothManagerProvider, connectivityProvider, deviceRegistryCacheProvider, deviceScannerProvider, sdsListenerProvider, sdsConnectionManagerProvider, deviceStorageProvider, deviceIdGeneratorProvider, wrapperProvider, storageProvider);
  }
}
