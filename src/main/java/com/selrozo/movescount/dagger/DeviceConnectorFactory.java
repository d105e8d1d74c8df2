/*
 * Dagger factory that assembles a DeviceConnector. create stores the module and thirteen
 * providers, and each get() pulls one value from every provider in constructor-argument order. It
 * then adds the WatchTextValidator instance and passes all fourteen values to a new
 * DeviceConnector. Nothing is cached here, so whether connectors share a Bluetooth monitor, watch
 * list or SDS manager depends on what the providers return.
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothManager;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.NgBleManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.sdsmanager.InetGw;
import com.selrozo.movescount.manager.sdsmanager.SdsBleAddressMap;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.util.WatchTextValidator;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceConnectorFactory implements Factory<DeviceConnector> {
  /**
   * Several field names do not follow the types they hold; for example, connectivityClient
   * supplies the BluetoothStateMonitor and activityManager the BluetoothPairingManager. Go by the
   * generic type, which is also what get() names its locals after.
   */
  private final Provider<BluetoothManager> bluetoothManager;

  private final Provider<BluetoothStateMonitor> connectivityClient;

  private final DeviceModule module;

  private final Provider<WatchStateStore> deviceSettings;

  private final Provider<WatchList> connectionState;

  private final Provider<DeviceServiceCallbacks> deviceStore;

  private final Provider<DeviceCapabilityFactory> deviceIdProvider;

  private final Provider<SdsBleAddressMap> addressMap;

  private final Provider<NgBleManager> bleManager;

  private final Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper;

  private final Provider<SdsManager> sdsManager;

  private final Provider<InetGw> inetGateway;

  private final Provider<SettingsStore> storage;

  private final Provider<BluetoothPairingManager> activityManager;

  /**
   * Parameters come in the same order as in create, which passes them straight through; each
   * Provider has a different type argument, so a misordered call does not compile.
   */
  private DeviceConnectorFactory(
      DeviceModule module,
      Provider<BluetoothManager> bluetoothManager,
      Provider<BluetoothStateMonitor> connectivityClient,
      Provider<WatchStateStore> deviceSettings,
      Provider<WatchList> connectionState,
      Provider<DeviceServiceCallbacks> deviceStore,
      Provider<DeviceCapabilityFactory> deviceIdProvider,
      Provider<SdsBleAddressMap> addressMap,
      Provider<NgBleManager> bleManager,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper,
      Provider<SdsManager> sdsManager,
      Provider<InetGw> inetGateway,
      Provider<SettingsStore> storage,
      Provider<BluetoothPairingManager> activityManager) {
    // Evaluated only when assertions are enabled; with them off a null provider is stored and
    // surfaces as a NullPointerException on the matching get() line.
    assert module != null;
    this.module = module;
    assert bluetoothManager != null;
    this.bluetoothManager = bluetoothManager;
    assert connectivityClient != null;
    this.connectivityClient = connectivityClient;
    assert deviceSettings != null;
    this.deviceSettings = deviceSettings;
    assert connectionState != null;
    this.connectionState = connectionState;
    assert deviceStore != null;
    this.deviceStore = deviceStore;
    assert deviceIdProvider != null;
    this.deviceIdProvider = deviceIdProvider;
    assert addressMap != null;
    this.addressMap = addressMap;
    assert bleManager != null;
    this.bleManager = bleManager;
    assert deviceServiceWrapper != null;
    this.deviceServiceWrapper = deviceServiceWrapper;
    assert sdsManager != null;
    this.sdsManager = sdsManager;
    assert inetGateway != null;
    this.inetGateway = inetGateway;
    assert storage != null;
    this.storage = storage;
    assert activityManager != null;
    this.activityManager = activityManager;
  }

  /**
   * Every value is fetched before the constructor runs, so a provider that throws aborts the call
   * before any connector is built.
   */
  @Override
  public DeviceConnector get() {
    // Fetched in constructor order, from bluetoothManager first to activityManager last; a
    // provider with side effects sees that order.
    BluetoothManager manager = bluetoothManager.get();
    BluetoothStateMonitor stateMonitor = connectivityClient.get();
    WatchStateStore stateStore = deviceSettings.get();
    WatchList watchList = connectionState.get();
    DeviceServiceCallbacks callbacks = deviceStore.get();
    DeviceCapabilityFactory capabilityFactory = deviceIdProvider.get();
    SdsBleAddressMap map = addressMap.get();
    NgBleManager ngBleManager = bleManager.get();
    SelrozoDeviceServiceWrapper wrapper = deviceServiceWrapper.get();
    SdsManager sds = sdsManager.get();
    InetGw gateway = inetGateway.get();
    SettingsStore settingsStore = storage.get();
    BluetoothPairingManager pairingManager = activityManager.get();
    // WatchTextValidator is not injected: it is read through getInstance() on every call and goes
    // in as the thirteenth argument, before the pairing manager. checkNotNull wraps a constructor
    // call, which cannot yield null, so its message is never raised from here.
    return Preconditions.checkNotNull(
        new DeviceConnector(
            manager,
            stateMonitor,
            stateStore,
            watchList,
            callbacks,
            capabilityFactory,
            map,
            ngBleManager,
            wrapper,
            sds,
            gateway,
            settingsStore,
            WatchTextValidator.getInstance(),
            pairingManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The only way to obtain this factory, because the constructor is private; it does no checks of
   * its own and relies on the constructor's asserts.
   */
  public static Factory<DeviceConnector> create(
      DeviceModule module,
      Provider<BluetoothManager> bluetoothManager,
      Provider<BluetoothStateMonitor> connectivityClient,
      Provider<WatchStateStore> deviceSettings,
      Provider<WatchList> connectionState,
      Provider<DeviceServiceCallbacks> deviceStore,
      Provider<DeviceCapabilityFactory> deviceIdProvider,
      Provider<SdsBleAddressMap> addressMap,
      Provider<NgBleManager> bleManager,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper,
      Provider<SdsManager> sdsManager,
      Provider<InetGw> inetGateway,
      Provider<SettingsStore> storage,
      Provider<BluetoothPairingManager> activityManager) {
    return new DeviceConnectorFactory(
        module,
        bluetoothManager,
        connectivityClient,
        deviceSettings,
        connectionState,
        deviceStore,
        deviceIdProvider,
        addressMap,
        bleManager,
        deviceServiceWrapper,
        sdsManager,
        inetGateway,
        storage,
        activityManager);
  }
}
