/*
 * Builds a HeartRateManager from a Context, the SettingsStore, the device service wrapper, a
 * WatchStateStore, the SensorStateManager and the WatchList. create() passes the DeviceModule and
 * six providers to the private constructor. get() resolves them one by one into locals and passes
 * those, in the same order, to a new manager. FirmwareUpdaterFactory takes the wrapper,
 * SensorStateManager, WatchList and SettingsStore types too, plus a HeartRateManager provider.
 * Whether the two objects see the same collaborators therefore depends on how those providers are
 * scoped.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

public final class HeartRateManagerFactory implements Factory<HeartRateManager> {
  private final DeviceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<SelrozoDeviceServiceWrapper> wrapperProvider;

  private final Provider<WatchStateStore> watchStateStoreProvider;

  private final Provider<SensorStateManager> sensorStateManagerProvider;

  private final Provider<WatchList> watchListProvider;

  @Override
  public final HeartRateManager get() {
    Context context = contextProvider.get();
    SettingsStore storage = settingsStoreProvider.get();
    SelrozoDeviceServiceWrapper wrapper = wrapperProvider.get();
    // As in FirmwareUpdaterFactory, the locals keep names unrelated to their types, such as
    // deviceScanner for the WatchStateStore. Only their order in the constructor call counts.
    WatchStateStore deviceScanner = watchStateStoreProvider.get();
    SensorStateManager deviceRegistryCache = sensorStateManagerProvider.get();
    WatchList profileStore = watchListProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new HeartRateManager(context, storage, wrapper, deviceScanner, deviceRegistryCache, profileStore), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * When assertions are disabled, any null provider reaches the fields unchecked.
   */
  private HeartRateManagerFactory(DeviceModule module, Provider<Context> contextProvider, Provider<SettingsStore> settingsStoreProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<WatchStateStore> watchStateStoreProvider, Provider<SensorStateManager> sensorStateManagerProvider, Provider<WatchList> watchListProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert wrapperProvider != null;
    this.wrapperProvider = wrapperProvider;
    assert watchStateStoreProvider != null;
    this.watchStateStoreProvider = watchStateStoreProvider;
    assert sensorStateManagerProvider != null;
    this.sensorStateManagerProvider = sensorStateManagerProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
  }

  public static Factory<HeartRateManager> create(DeviceModule module, Provider<Context> contextProvider, Provider<SettingsStore> settingsStoreProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<WatchStateStore> watchStateStoreProvider, Provider<SensorStateManager> sensorStateManagerProvider, Provider<WatchList> watchListProvider) {
    return new HeartRateManagerFactory(module, contextProvider, settingsStoreProvider, wrapperProvider, watchStateStoreProvider, sensorStateManagerProvider, watchListProvider);
  }
}
