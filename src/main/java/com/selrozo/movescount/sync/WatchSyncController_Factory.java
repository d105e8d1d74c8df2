/*
 * Builds WatchSyncController instances for Dagger from seven providers. create stores the
 * providers, and each get call asks every provider for a value and passes the values to the
 * constructor in its parameter order. Each call therefore makes a new controller, which also
 * starts connectivity and a state subscription. Field names differ from the constructor's
 * parameter names, but the positions match: deviceManagerProvider supplies the WatchList and
 * connectionManagerProvider supplies the DeviceConnector.
 */
package com.selrozo.movescount.sync;

import android.content.Context;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sync.StateProvider;
import com.selrozo.movescount.suuntoconnectivity.DeviceConnectivity;

import javax.inject.Provider;

public final class WatchSyncController_Factory implements dagger.internal.Factory<WatchSyncController> {
  private final Provider<WatchStateStore> watchStateProvider;
  private final Provider<Context> contextProvider;
  private final Provider<WatchList> deviceManagerProvider;
  private final Provider<DeviceConnector> connectionManagerProvider;
  private final Provider<DeviceConnectivity> connectivityProvider;
  private final Provider<CredentialStore> profileSettingsProvider;
  private final Provider<StateProvider> syncSessionProvider;

  private WatchSyncController_Factory(
      Provider<WatchStateStore> watchStateProvider,
      Provider<Context> contextProvider,
      Provider<WatchList> deviceManagerProvider,
      Provider<DeviceConnector> connectionManagerProvider,
      Provider<DeviceConnectivity> connectivityProvider,
      Provider<CredentialStore> profileSettingsProvider,
      Provider<StateProvider> syncSessionProvider) {  
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored, and get throws NullPointerException when it calls that provider.
    assert watchStateProvider != null;
    this.watchStateProvider = watchStateProvider;  
    assert contextProvider != null;
    this.contextProvider = contextProvider;  
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;  
    assert connectionManagerProvider != null;
    this.connectionManagerProvider = connectionManagerProvider;  
    assert connectivityProvider != null;
    this.connectivityProvider = connectivityProvider;  
    assert profileSettingsProvider != null;
    this.profileSettingsProvider = profileSettingsProvider;  
    assert syncSessionProvider != null;
    this.syncSessionProvider = syncSessionProvider;  
  }

  @Override
  public WatchSyncController get() {  
    // Each provider is read at this call, in argument order, and decides for itself whether it
    // returns a shared or a new object.
    return new WatchSyncController(
        watchStateProvider.get(), contextProvider.get(), deviceManagerProvider.get(), connectionManagerProvider.get(), connectivityProvider.get(), profileSettingsProvider.get(), syncSessionProvider.get());
  }

  /**
   * The constructor is private, so this method is the only way to obtain the factory.
   */
  public static dagger.internal.Factory<WatchSyncController> create(
      Provider<WatchStateStore> watchStateProvider,
      Provider<Context> contextProvider,
      Provider<WatchList> deviceManagerProvider,
      Provider<DeviceConnector> connectionManagerProvider,
      Provider<DeviceConnectivity> connectivityProvider,
      Provider<CredentialStore> profileSettingsProvider,
      Provider<StateProvider> syncSessionProvider) {  
    return new WatchSyncController_Factory(
        watchStateProvider, contextProvider, deviceManagerProvider, connectionManagerProvider, connectivityProvider, profileSettingsProvider, syncSessionProvider);
  }
}
