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
 * Field names do not match what they supply: activityProvider gives WatchStateStore,
 * sessionProvider WatchList, controllerProvider CredentialStore and deviceIdProvider
 * DeviceCapabilityFactory.
 */
public final class WatchActivityMembersInjector implements MembersInjector<WatchActivity> {
  private final Provider<Toolbar> toolbarProvider;
  private final Provider<WatchStateStore> activityProvider;
  private final Provider<WatchList> sessionProvider;
  private final Provider<CredentialStore> controllerProvider;
  private final Provider<DeviceCapabilityFactory> deviceIdProvider;

  private WatchActivityMembersInjector(
      Provider<Toolbar> toolbarProvider,
      Provider<WatchStateStore> activityProvider,
      Provider<WatchList> sessionProvider,
      Provider<CredentialStore> controllerProvider,
      Provider<DeviceCapabilityFactory> deviceIdProvider) {  
    // These asserts only run when assertions are enabled, so nulls are otherwise stored as given.
    assert toolbarProvider != null;
    this.toolbarProvider = toolbarProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
    assert deviceIdProvider != null;
    this.deviceIdProvider = deviceIdProvider;
  }

  public static MembersInjector<WatchActivity> create(Provider<Toolbar> toolbarProvider,
      Provider<WatchStateStore> activityProvider,
      Provider<WatchList> sessionProvider,
      Provider<CredentialStore> controllerProvider,
      Provider<DeviceCapabilityFactory> deviceIdProvider) {  
      return new WatchActivityMembersInjector(toolbarProvider, activityProvider, sessionProvider, controllerProvider, deviceIdProvider);
  }

@Override
  public void injectMembers(WatchActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The toolbar goes first and is set through ToolbarInjector with the provider itself, not a
    // fetched value. The activity's own fields are set after it.
    ToolbarInjector.injectToolbar(instance, toolbarProvider);
    instance.connectionManager = activityProvider.get();
    instance.deviceManager = sessionProvider.get();
    instance.appState = controllerProvider.get();
    instance.deviceInfoProvider = deviceIdProvider.get();
  }
}
