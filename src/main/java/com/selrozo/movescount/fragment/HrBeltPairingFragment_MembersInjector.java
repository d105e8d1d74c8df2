/*
 * A Dagger MembersInjector for the pairing fragment. It keeps one Provider for each injected
 * field, and on each injectMembers call it asks every provider for an instance and writes it into
 * the matching package-visible field. Instances are built only through the create factory, because
 * the constructor is private. Each provider field feeds the fragment field whose name drops the
 * Provider suffix, except settingsStoreProvider, which feeds hrPrefs.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.PendingHRSDisconnecter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HrBeltPairingFragment_MembersInjector implements MembersInjector<HrBeltPairingFragment> {
  private final Provider<HeartRateManager> heartRateManagerProvider;
  private final Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider;
  private final Provider<SensorStateManager> stateProviderProvider;
  private final Provider<WatchStateStore> watchStateProviderProvider;
  private final Provider<SensorConnector> hrSensorConnectorProvider;
  private final Provider<BluetoothPairingManager> bluetoothStateProvider;
  private final Provider<PendingHRSDisconnecter> pendingDisconnecterProvider;
  /**
   * Feeds the fragment's hrPrefs field.
   */
  private final Provider<SettingsStore> settingsStoreProvider;

  private HrBeltPairingFragment_MembersInjector(
      Provider<HeartRateManager> heartRateManagerProvider,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
      Provider<SensorStateManager> stateProviderProvider,
      Provider<WatchStateStore> watchStateProviderProvider,
      Provider<SensorConnector> hrSensorConnectorProvider,
      Provider<BluetoothPairingManager> bluetoothStateProvider,
      Provider<PendingHRSDisconnecter> pendingDisconnecterProvider,
      Provider<SettingsStore> settingsStoreProvider) {  
    // These checks run only when assertions are enabled. If they are disabled, a null provider
    // instead fails with a NullPointerException when injectMembers calls get on it.
    assert heartRateManagerProvider != null;
    this.heartRateManagerProvider = heartRateManagerProvider;
    assert deviceServiceProvider != null;
    this.deviceServiceProvider = deviceServiceProvider;
    assert stateProviderProvider != null;
    this.stateProviderProvider = stateProviderProvider;
    assert watchStateProviderProvider != null;
    this.watchStateProviderProvider = watchStateProviderProvider;
    assert hrSensorConnectorProvider != null;
    this.hrSensorConnectorProvider = hrSensorConnectorProvider;
    assert bluetoothStateProvider != null;
    this.bluetoothStateProvider = bluetoothStateProvider;
    assert pendingDisconnecterProvider != null;
    this.pendingDisconnecterProvider = pendingDisconnecterProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public void injectMembers(HrBeltPairingFragment instance) {
    // A null target throws before any provider is queried, so no field is assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned one after another, so a provider that throws leaves all later fields
    // unset.
    instance.heartRateManager = heartRateManagerProvider.get();
    instance.deviceService = deviceServiceProvider.get();
    instance.stateProvider = stateProviderProvider.get();
    instance.watchStateProvider = watchStateProviderProvider.get();
    instance.hrSensorConnector = hrSensorConnectorProvider.get();
    instance.bluetoothState = bluetoothStateProvider.get();
    instance.pendingDisconnecter = pendingDisconnecterProvider.get();
    instance.hrPrefs = settingsStoreProvider.get();
  }

  public static MembersInjector<HrBeltPairingFragment> create(
      Provider<HeartRateManager> heartRateManagerProvider,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
      Provider<SensorStateManager> stateProviderProvider,
      Provider<WatchStateStore> watchStateProviderProvider,
      Provider<SensorConnector> hrSensorConnectorProvider,
      Provider<BluetoothPairingManager> bluetoothStateProvider,
      Provider<PendingHRSDisconnecter> pendingDisconnecterProvider,
      Provider<SettingsStore> settingsStoreProvider) {  
    // Arguments are passed in the same order as the constructor parameters, one provider for each
    // injected field.
    return new HrBeltPairingFragment_MembersInjector(
        heartRateManagerProvider,
        deviceServiceProvider,
        stateProviderProvider,
        watchStateProviderProvider,
        hrSensorConnectorProvider,
        bluetoothStateProvider,
        pendingDisconnecterProvider,
        settingsStoreProvider);
  }
}
