/*
 * Gives an NgWatchSettingsFragment its watch state store, NG device settings model, InetGw gateway
 * and WatchList by assigning its fields from four held Provider instances. create builds the
 * injector, and each injectMembers call fetches one value from every provider per fragment.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sdsmanager.InetGw;
import com.selrozo.movescount.model.NGDeviceSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects NgWatchSettingsFragment.
 */
public final class NgWatchSettingsFragmentInjector implements MembersInjector<NgWatchSettingsFragment> {
  private final Provider<WatchStateStore> watchStateStoreProvider;

  private final Provider<NGDeviceSettings> deviceSettingsProvider;

  private final Provider<InetGw> inetGatewayProvider;

  private final Provider<WatchList> watchListProvider;

  /**
   * Assertions are checked only when enabled. Otherwise a null provider fails later with
   * NullPointerException in injectMembers.
   */
  private NgWatchSettingsFragmentInjector(Provider<WatchStateStore> watchStateStoreProvider, Provider<NGDeviceSettings> deviceSettingsProvider, Provider<InetGw> inetGatewayProvider, Provider<WatchList> watchListProvider) {
    assert watchStateStoreProvider != null;
    this.watchStateStoreProvider = watchStateStoreProvider;
    assert deviceSettingsProvider != null;
    this.deviceSettingsProvider = deviceSettingsProvider;
    assert inetGatewayProvider != null;
    this.inetGatewayProvider = inetGatewayProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
  }

  @Override
  public void injectMembers(NgWatchSettingsFragment instance) {
    // A null fragment is rejected before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The WatchStateStore from watchStateStoreProvider goes to watchStateStore.
    instance.watchStateStore = watchStateStoreProvider.get();
    // This fragment receives NGDeviceSettings rather than the SmlDeviceSettings used by
    // DeviceSettingsFragmentBase.
    instance.deviceSettings = deviceSettingsProvider.get();
    // The InetGw is stored under the name inetGateway.
    instance.inetGateway = inetGatewayProvider.get();
    // The WatchList from watchListProvider goes to watchList, not to a field called
    // settingsManager.
    instance.watchList = watchListProvider.get();
  }

  /**
   * Each provider has its own type argument, so passing them in the wrong order does not compile.
   */
  public static MembersInjector<NgWatchSettingsFragment> create(Provider<WatchStateStore> watchStateStoreProvider, Provider<NGDeviceSettings> deviceSettingsProvider, Provider<InetGw> inetGatewayProvider, Provider<WatchList> watchListProvider) {
      return new NgWatchSettingsFragmentInjector(watchStateStoreProvider, deviceSettingsProvider, inetGatewayProvider, watchListProvider);
  }
}
