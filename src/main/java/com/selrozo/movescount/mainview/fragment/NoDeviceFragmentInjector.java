/*
 * Gives a NoDeviceFragment eight collaborators by assigning its fields from Provider instances.
 * They are the watch state store, a device connector, the watch list, a Bluetooth pairing manager,
 * the settings store, a Bluetooth scanner, a messenger and a device info store. Most field names
 * differ from their provider names, so the type is what links each pair. create stores the
 * providers, and every injectMembers call fetches a value from each one for that fragment.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.bluetooth.BluetoothScanner;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.messages.Messenger;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NoDeviceFragmentInjector implements MembersInjector<NoDeviceFragment> {
  private final Provider<WatchStateStore> watchStateStoreProvider;

  /**
   * Despite its name, this provider yields a DeviceConnector, which injectMembers stores in
   * watchConnector.
   */
  private final Provider<DeviceConnector> deviceSettingsManagerProvider;

  private final Provider<WatchList> watchListProvider;

  private final Provider<BluetoothPairingManager> bluetoothPairingManagerProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<Messenger> messengerProvider;

  private final Provider<DeviceInfoStore> deviceStorageProvider;

  /**
   * The asserts run only when assertions are enabled; otherwise a null provider fails on its first
   * get() in injectMembers.
   */
  private NoDeviceFragmentInjector(Provider<WatchStateStore> watchStateStoreProvider, Provider<DeviceConnector> deviceSettingsManagerProvider, Provider<WatchList> watchListProvider, Provider<BluetoothPairingManager> bluetoothPairingManagerProvider, Provider<SettingsStore> settingsStoreProvider, Provider<BluetoothScanner> bluetoothScannerProvider, Provider<Messenger> messengerProvider, Provider<DeviceInfoStore> deviceStorageProvider) {
    assert watchStateStoreProvider != null;
    this.watchStateStoreProvider = watchStateStoreProvider;
    assert deviceSettingsManagerProvider != null;
    this.deviceSettingsManagerProvider = deviceSettingsManagerProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert bluetoothPairingManagerProvider != null;
    this.bluetoothPairingManagerProvider = bluetoothPairingManagerProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert bluetoothScannerProvider != null;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    assert messengerProvider != null;
    this.messengerProvider = messengerProvider;
    assert deviceStorageProvider != null;
    this.deviceStorageProvider = deviceStorageProvider;
  }

  @Override
  public void injectMembers(NoDeviceFragment instance) {
    // Checked first, so a null fragment triggers no provider calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.watchStateStore = watchStateStoreProvider.get();
    instance.watchConnector = deviceSettingsManagerProvider.get();
    // The WatchList goes to watchRepository and the BluetoothPairingManager goes to
    // bluetoothAdapterHelper.
    instance.watchRepository = watchListProvider.get();
    instance.bluetoothAdapterHelper = bluetoothPairingManagerProvider.get();
    // The SettingsStore is stored under notificationPrefs, and the BluetoothScanner under
    // watchScanner.
    instance.notificationPrefs = settingsStoreProvider.get();
    instance.watchScanner = bluetoothScannerProvider.get();
    // Messenger goes to eventBus.
    instance.messenger = messengerProvider.get();
    // The DeviceInfoStore goes to deviceStorage.
    instance.deviceStorage = deviceStorageProvider.get();
  }

  /**
   * Each provider has a distinct type argument, so an argument in the wrong position fails to
   * compile.
   */
  public static MembersInjector<NoDeviceFragment> create(Provider<WatchStateStore> watchStateStoreProvider, Provider<DeviceConnector> deviceSettingsManagerProvider, Provider<WatchList> watchListProvider, Provider<BluetoothPairingManager> bluetoothPairingManagerProvider, Provider<SettingsStore> settingsStoreProvider, Provider<BluetoothScanner> bluetoothScannerProvider, Provider<Messenger> messengerProvider, Provider<DeviceInfoStore> deviceStorageProvider) {
      return new NoDeviceFragmentInjector(watchStateStoreProvider, deviceSettingsManagerProvider, watchListProvider, bluetoothPairingManagerProvider, settingsStoreProvider, bluetoothScannerProvider, messengerProvider, deviceStorageProvider);
  }
}
