/*
 * Dagger members injector for WatchActivity, built through create from five providers.
 * injectMembers first hands the toolbar provider to ToolbarInjector and then assigns one value
 * from each of the other four providers to the activity's fields. The activity must already exist
 * and be non-null, because injection works only on fields of a live instance.
 */
package com.selrozo.movescount.mainview.activity;

import android.support.v7.widget.Toolbar;

import com.selrozo.movescount.activity.ToolbarInjector;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Field names do not match what they supply: watchStateStoreProvider gives WatchStateStore,
 * watchListProvider WatchList, credentialStoreProvider CredentialStore and deviceIdProvider
 * DeviceCapabilityFactory.
 */
public final class WatchActivityMembersInjector implements MembersInjector<WatchActivity> {
  private final Provider<Toolbar> toolbarProvider;
  private final Provider<WatchStateStore> watchStateStoreProvider;
  private final Provider<WatchList> watchListProvider;
  private final Provider<CredentialStore> credentialStoreProvider;
  private final Provider<DeviceCapabilityFactory> deviceIdProvider;

  private WatchActivityMembersInjector(
      Provider<Toolbar> toolbarProvider,
      Provider<WatchStateStore> watchStateStoreProvider,
      Provider<WatchList> watchListProvider,
      Provider<CredentialStore> credentialStoreProvider,
      Provider<DeviceCapabilityFactory> deviceIdProvider) {  
    // The asserts only run with assertions enabled, so without them a null provider is kept and
    // fails at get() or in ToolbarInjector.
    assert toolbarProvider != null;
    this.toolbarProvider = toolbarProvider;
    assert watchStateStoreProvider != null;
    this.watchStateStoreProvider = watchStateStoreProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
    assert deviceIdProvider != null;
    this.deviceIdProvider = deviceIdProvider;
  }

  public static MembersInjector<WatchActivity> create(Provider<Toolbar> toolbarProvider,
      Provider<WatchStateStore> watchStateStoreProvider,
      Provider<WatchList> watchListProvider,
      Provider<CredentialStore> credentialStoreProvider,
      Provider<DeviceCapabilityFactory> deviceIdProvider) {  
      return new WatchActivityMembersInjector(toolbarProvider, watchStateStoreProvider, watchListProvider, credentialStoreProvider, deviceIdProvider);
  }

@Override
  public void injectMembers(WatchActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // ToolbarInjector gets the provider itself rather than a Toolbar, so it decides whether and
    // when get is called.
    ToolbarInjector.injectToolbar(instance, toolbarProvider);
    // After the toolbar, each remaining field takes the result of one get call on its matching
    // provider.
    instance.watchStateStore = watchStateStoreProvider.get();
    instance.watchList = watchListProvider.get();
    instance.credentialStore = credentialStoreProvider.get();
    // The activity's deviceInfoProvider field receives a DeviceCapabilityFactory instance, not a
    // Provider.
    instance.deviceInfoProvider = deviceIdProvider.get();
  }
}
