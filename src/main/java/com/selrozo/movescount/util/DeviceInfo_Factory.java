package com.selrozo.movescount.util;

import android.content.Context;

import dagger.internal.Factory;

import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

/**
 * Each get() builds a new DeviceInfo from the context and settings store supplied by the providers
 * at that call.
 */
public final class DeviceInfo_Factory implements Factory<DeviceInfo> {
  private final Provider<Context> contextProvider;
  private final Provider<SettingsStore> preferencesProvider;

  public DeviceInfo_Factory(Provider<Context> contextProvider, Provider<SettingsStore> preferencesProvider) {  
    // These asserts run only with assertions enabled; otherwise a null provider fails at the first
    // get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public DeviceInfo get() {  
    return new DeviceInfo(contextProvider.get(), preferencesProvider.get());
  }

  public static Factory<DeviceInfo> create(Provider<Context> contextProvider, Provider<SettingsStore> preferencesProvider) {  
    return new DeviceInfo_Factory(contextProvider, preferencesProvider);
  }
}
