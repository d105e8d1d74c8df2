package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sdsmanager.InetGw;
import com.selrozo.movescount.model.NGDeviceSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects NgWatchSettingsFragment. Provider names are crossed relative to the target fields; the
 * pairing follows type.
 */
public final class NgWatchSettingsFragmentInjector implements MembersInjector<NgWatchSettingsFragment> {
  private final Provider<WatchStateStore> deviceManagerProvider;

  private final Provider<NGDeviceSettings> deviceSettingsProvider;

  private final Provider<InetGw> inetGatewayProvider;

  private final Provider<WatchList> settingsManagerProvider;

  /**
   * Providers must be non-null, but the asserts only check this when assertions are enabled.
   */
  private NgWatchSettingsFragmentInjector(Provider<WatchStateStore> deviceManagerProvider, Provider<NGDeviceSettings> deviceSettingsProvider, Provider<InetGw> inetGatewayProvider, Provider<WatchList> settingsManagerProvider) {
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert deviceSettingsProvider != null;
    this.deviceSettingsProvider = deviceSettingsProvider;
    assert inetGatewayProvider != null;
    this.inetGatewayProvider = inetGatewayProvider;
    assert settingsManagerProvider != null;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public void injectMembers(NgWatchSettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The WatchStateStore from deviceManagerProvider goes to watchStateStore.
    instance.watchStateStore = deviceManagerProvider.get();
    instance.deviceSettings = deviceSettingsProvider.get();
    instance.inetGateway = inetGatewayProvider.get();
    // The WatchList from settingsManagerProvider goes to watchList, not to a field called
    // settingsManager.
    instance.watchList = settingsManagerProvider.get();
  }

  public static MembersInjector<NgWatchSettingsFragment> create(Provider<WatchStateStore> deviceManagerProvider, Provider<NGDeviceSettings> deviceSettingsProvider, Provider<InetGw> inetGatewayProvider, Provider<WatchList> settingsManagerProvider) {
      return new NgWatchSettingsFragmentInjector(deviceManagerProvider, deviceSettingsProvider, inetGatewayProvider, settingsManagerProvider);
  }
}
