/*
 * Fills eight fields of a WatchScanFragment from Dagger Providers. create passes the providers to
 * the private constructor, which keeps each one. Each injectMembers call takes one value from each
 * provider and assigns it to the matching field. Providers are named after the fields they fill
 * rather than after their types. For example, watchStateManagerProvider supplies a
 * WatchStateStore, and settingsStoreProvider fills pairingStorage.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.bluetooth.BluetoothScanner;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.messages.Messenger;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WatchScanFragmentMembersInjector implements MembersInjector<WatchScanFragment> {
  /**
   * Supplies WatchStateStore, but fills the fragment's watchStateManager field.
   */
  private final Provider<WatchStateStore> watchStateManagerProvider;
  private final Provider<DeviceConnector> watchConnectorProvider;
  /**
   * Fully qualified type name; the other WatchList references in these injectors import the same
   * class.
   */
  private final Provider<com.selrozo.movescount.manager.WatchList> watchListProvider;
  /**
   * Supplies a BluetoothPairingManager for the field named bluetoothAdapterChecker.
   */
  private final Provider<BluetoothPairingManager> bluetoothAdapterCheckerProvider;
  /**
   * Supplies a SettingsStore, which is assigned to pairingStorage, not to a field named after the
   * store.
   */
  private final Provider<SettingsStore> settingsStoreProvider;
  /**
   * Supplies a BluetoothScanner for the watchScanner field.
   */
  private final Provider<BluetoothScanner> watchScannerProvider;
  private final Provider<Messenger> messengerProvider;
  /**
   * Supplies a DeviceInfoStore for the deviceStorage field.
   */
  private final Provider<DeviceInfoStore> deviceStorageProvider;

  @Override
  public final void injectMembers(WatchScanFragment instance) {
    // A null target fails at once with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field gets whatever its provider returns on this call; whether that instance is shared
    // or new is set by the provider's binding.
    instance.watchStateManager = watchStateManagerProvider.get();
    instance.watchConnector = watchConnectorProvider.get();
    instance.watchList = watchListProvider.get();
    instance.bluetoothAdapterChecker = bluetoothAdapterCheckerProvider.get();
    // The store goes into pairingStorage; renaming either side means this line must change to
    // match.
    instance.pairingStorage = settingsStoreProvider.get();
    instance.watchScanner = watchScannerProvider.get();
    instance.messenger = messengerProvider.get();
    instance.deviceStorage = deviceStorageProvider.get();
  }

  /**
   * Each provider is asserted and then stored; when assertions are off, a null provider fails only
   * at its get call during injection.
   */
  private WatchScanFragmentMembersInjector(Provider<WatchStateStore> watchStateManagerProvider, Provider<DeviceConnector> watchConnectorProvider, Provider<com.selrozo.movescount.manager.WatchList> watchListProvider, Provider<BluetoothPairingManager> bluetoothAdapterCheckerProvider, Provider<SettingsStore> settingsStoreProvider, Provider<BluetoothScanner> watchScannerProvider, Provider<Messenger> messengerProvider, Provider<DeviceInfoStore> deviceStorageProvider) {  
    assert watchStateManagerProvider != null;
    this.watchStateManagerProvider = watchStateManagerProvider;
    assert watchConnectorProvider != null;
    this.watchConnectorProvider = watchConnectorProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert bluetoothAdapterCheckerProvider != null;
    this.bluetoothAdapterCheckerProvider = bluetoothAdapterCheckerProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert watchScannerProvider != null;
    this.watchScannerProvider = watchScannerProvider;
    assert messengerProvider != null;
    this.messengerProvider = messengerProvider;
    assert deviceStorageProvider != null;
    this.deviceStorageProvider = deviceStorageProvider;
  }

  /**
   * The only way to build this injector, since the constructor is private; the parameters must
   * come in the same order as the constructor's.
   */
  public static MembersInjector<WatchScanFragment> create(Provider<WatchStateStore> watchStateManagerProvider, Provider<DeviceConnector> watchConnectorProvider, Provider<com.selrozo.movescount.manager.WatchList> watchListProvider, Provider<BluetoothPairingManager> bluetoothAdapterCheckerProvider, Provider<SettingsStore> settingsStoreProvider, Provider<BluetoothScanner> watchScannerProvider, Provider<Messenger> messengerProvider, Provider<DeviceInfoStore> deviceStorageProvider) {  
      return new WatchScanFragmentMembersInjector(watchStateManagerProvider, watchConnectorProvider, watchListProvider, bluetoothAdapterCheckerProvider, settingsStoreProvider, watchScannerProvider, messengerProvider, deviceStorageProvider);
  }
}
