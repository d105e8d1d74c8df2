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

/**
 * Injects NoDeviceFragment. Provider names do not describe the fields they fill; every field is
 * paired with the provider of its type.
 */
public final class NoDeviceFragmentInjector implements MembersInjector<NoDeviceFragment> {
  private final Provider<WatchStateStore> deviceManagerProvider;

  private final Provider<DeviceConnector> deviceSettingsManagerProvider;

  private final Provider<WatchList> settingsManagerProvider;

  private final Provider<BluetoothPairingManager> syncManagerProvider;

  private final Provider<SettingsStore> storageProvider;

  private final Provider<BluetoothScanner> connectionStateManagerProvider;

  private final Provider<Messenger> deviceStateProvider;

  private final Provider<DeviceInfoStore> deviceStorageProvider;

  /**
   * Providers must be non-null. The asserts enforce this only when assertions are enabled;
   * otherwise a null provider fails inside injectMembers.
   */
  private NoDeviceFragmentInjector(Provider<WatchStateStore> deviceManagerProvider, Provider<DeviceConnector> deviceSettingsManagerProvider, Provider<WatchList> settingsManagerProvider, Provider<BluetoothPairingManager> syncManagerProvider, Provider<SettingsStore> storageProvider, Provider<BluetoothScanner> connectionStateManagerProvider, Provider<Messenger> deviceStateProvider, Provider<DeviceInfoStore> deviceStorageProvider) {
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert deviceSettingsManagerProvider != null;
    this.deviceSettingsManagerProvider = deviceSettingsManagerProvider;
    assert settingsManagerProvider != null;
    this.settingsManagerProvider = settingsManagerProvider;
    assert syncManagerProvider != null;
    this.syncManagerProvider = syncManagerProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert connectionStateManagerProvider != null;
    this.connectionStateManagerProvider = connectionStateManagerProvider;
    assert deviceStateProvider != null;
    this.deviceStateProvider = deviceStateProvider;
    assert deviceStorageProvider != null;
    this.deviceStorageProvider = deviceStorageProvider;
  }

  @Override
  public void injectMembers(NoDeviceFragment instance) {
    // A null target fails at once with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // WatchStateStore goes to bluetoothState.
    instance.bluetoothState = deviceManagerProvider.get();
    // DeviceConnector goes to watchConnector.
    instance.watchConnector = deviceSettingsManagerProvider.get();
    // WatchList goes to watchRepository.
    instance.watchRepository = settingsManagerProvider.get();
    // BluetoothPairingManager goes to bluetoothAdapterHelper.
    instance.bluetoothAdapterHelper = syncManagerProvider.get();
    // SettingsStore goes to notificationPrefs.
    instance.notificationPrefs = storageProvider.get();
    // BluetoothScanner goes to watchScanner.
    instance.watchScanner = connectionStateManagerProvider.get();
    // Messenger goes to eventBus.
    instance.eventBus = deviceStateProvider.get();
    instance.deviceStorage = deviceStorageProvider.get();
  }

  /**
   * Argument order must match the constructor's, since the field pairing above relies on it.
   */
  public static MembersInjector<NoDeviceFragment> create(Provider<WatchStateStore> deviceManagerProvider, Provider<DeviceConnector> deviceSettingsManagerProvider, Provider<WatchList> settingsManagerProvider, Provider<BluetoothPairingManager> syncManagerProvider, Provider<SettingsStore> storageProvider, Provider<BluetoothScanner> connectionStateManagerProvider, Provider<Messenger> deviceStateProvider, Provider<DeviceInfoStore> deviceStorageProvider) {
      return new NoDeviceFragmentInjector(deviceManagerProvider, deviceSettingsManagerProvider, settingsManagerProvider, syncManagerProvider, storageProvider, connectionStateManagerProvider, deviceStateProvider, deviceStorageProvider);
  }
}
