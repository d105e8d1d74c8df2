/*
 * Assigns the four collaborators of DeviceSettingsFragmentBase by writing directly into its
 * package-private fields. The four Provider instances are passed in through create and held for
 * reuse. Each injectMembers call takes one value from every provider and stores it in the matching
 * field.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.model.SmlDeviceSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceSettingsFragmentInjector implements MembersInjector<DeviceSettingsFragmentBase> {
  private final Provider<WatchStateStore> watchStateStoreProvider;

  private final Provider<WatchList> watchListProvider;

  private final Provider<SmlDeviceSettings> deviceSettingsProvider;

  private final Provider<SelrozoDeviceServiceWrapper> serviceWrapperProvider;

  /**
   * Each assert runs only when assertions are enabled. Otherwise a null provider is stored and
   * fails with NullPointerException on the first injectMembers call.
   */
  private DeviceSettingsFragmentInjector(Provider<WatchStateStore> watchStateStoreProvider, Provider<WatchList> watchListProvider, Provider<SmlDeviceSettings> deviceSettingsProvider, Provider<SelrozoDeviceServiceWrapper> serviceWrapperProvider) {
    assert watchStateStoreProvider != null;
    this.watchStateStoreProvider = watchStateStoreProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert deviceSettingsProvider != null;
    this.deviceSettingsProvider = deviceSettingsProvider;
    assert serviceWrapperProvider != null;
    this.serviceWrapperProvider = serviceWrapperProvider;
  }

  @Override
  public void injectMembers(DeviceSettingsFragmentBase instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() call fetches a value for this instance. Whether that value is new or shared
    // depends on how the provider is bound.
    instance.watchStateStore = watchStateStoreProvider.get();
    instance.watchList = watchListProvider.get();
    instance.deviceSettings = deviceSettingsProvider.get();
    instance.serviceWrapper = serviceWrapperProvider.get();
  }

  /**
   * Every Provider here has a distinct type argument, so passing arguments in the wrong order
   * fails to compile.
   */
  public static MembersInjector<DeviceSettingsFragmentBase> create(Provider<WatchStateStore> watchStateStoreProvider, Provider<WatchList> watchListProvider, Provider<SmlDeviceSettings> deviceSettingsProvider, Provider<SelrozoDeviceServiceWrapper> serviceWrapperProvider) {
      return new DeviceSettingsFragmentInjector(watchStateStoreProvider, watchListProvider, deviceSettingsProvider, serviceWrapperProvider);
  }
}
