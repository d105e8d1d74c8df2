package com.selrozo.movescount.dagger;

import javax.inject.Provider;

import com.selrozo.movescount.manager.DeviceEventSource;
import com.selrozo.movescount.manager.MapIdsFetcher;
import com.selrozo.movescount.storage.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceEventSourceFactory implements Factory<DeviceEventSource> {
  private final Provider<SettingsStore> settingsStore;

  private final ApiModule module;

  private DeviceEventSourceFactory(ApiModule module, Provider<SettingsStore> settingsStore) {
    assert module != null;
    this.module = module;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
  }

  @Override
  public DeviceEventSource get() {
    return Preconditions.checkNotNull(
        new MapIdsFetcher(settingsStore.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceEventSource> create(
      ApiModule module, Provider<SettingsStore> settingsStore) {
    return new DeviceEventSourceFactory(module, settingsStore);
  }
}
