/*
 * Builds a new ToolbarController on every get() by asking each of six providers for a value and
 * passing the results to its constructor. Instances come only through the static create(), since
 * the constructor is private. The constructor's provider null checks are asserts, active only with
 * assertions enabled. Whether two controllers share dependencies depends on what the providers
 * return, not on this class.
 */
package com.selrozo.movescount.controller;

import android.app.Activity;

import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.storage.StorageContext;

import javax.inject.Provider;

public final class ToolbarControllerFactory implements dagger.internal.Factory<ToolbarController> {
  private final Provider<Activity> activityProvider;
  /**
   * Several provider field names do not match the type they supply, so go by each Provider's type
   * parameter when matching fields to constructor arguments.
   */
  private final Provider<WatchStateStore> sessionManagerProvider;
  private final Provider<ProfileImageResource> profileImageProvider;
  private final Provider<StorageContext> storageProvider;
  private final Provider<WatchList> userManagerProvider;
  private final Provider<BluetoothPairingManager> settingsManagerProvider;

  @Override
  public ToolbarController get() {
    // The arguments must stay in the ToolbarController constructor's parameter order; a provider
    // that throws aborts construction and no controller is returned.
    return new ToolbarController(activityProvider.get(), sessionManagerProvider.get(), profileImageProvider.get(), storageProvider.get(), userManagerProvider.get(), settingsManagerProvider.get());
  }

  private ToolbarControllerFactory(Provider<Activity> activityProvider, Provider<WatchStateStore> sessionManagerProvider, Provider<ProfileImageResource> profileImageProvider, Provider<StorageContext> storageProvider, Provider<WatchList> userManagerProvider, Provider<BluetoothPairingManager> settingsManagerProvider) {  assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert profileImageProvider != null;
    this.profileImageProvider = profileImageProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert settingsManagerProvider != null;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static dagger.internal.Factory<ToolbarController> create(Provider<Activity> activityProvider, Provider<WatchStateStore> sessionManagerProvider, Provider<ProfileImageResource> profileImageProvider, Provider<StorageContext> storageProvider, Provider<WatchList> userManagerProvider, Provider<BluetoothPairingManager> settingsManagerProvider) {  
      return new ToolbarControllerFactory(activityProvider, sessionManagerProvider, profileImageProvider, storageProvider, userManagerProvider, settingsManagerProvider);
  }
}
