/*
 * Dagger factory that makes a new DeviceInfo on each get call, passing a Context and a
 * SettingsStore taken from their providers at that moment. create is the static way to obtain one.
 * The constructor only asserts that both providers are non-null and keeps them for later calls.
 */
package com.selrozo.movescount.util;

import android.content.Context;

import dagger.internal.Factory;

import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

public final class DeviceInfo_Factory implements Factory<DeviceInfo> {
  private final Provider<Context> contextProvider;
  private final Provider<SettingsStore> settingsStoreProvider;

  public DeviceInfo_Factory(Provider<Context> contextProvider, Provider<SettingsStore> settingsStoreProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public DeviceInfo get() {  
    return new DeviceInfo(contextProvider.get(), settingsStoreProvider.get());
  }

  public static Factory<DeviceInfo> create(Provider<Context> contextProvider, Provider<SettingsStore> settingsStoreProvider) {  
    return new DeviceInfo_Factory(contextProvider, settingsStoreProvider);
  }
}
