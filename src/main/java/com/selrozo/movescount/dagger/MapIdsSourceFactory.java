/*
 * Supplies MapIdsSource as a new MapIdsFetcher on every get(), built from whatever SettingsStore
 * its provider returns at that call. The factory itself can only be obtained through create().
 */
package com.selrozo.movescount.dagger;

import javax.inject.Provider;

import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.manager.MapIdsFetcher;
import com.selrozo.movescount.storage.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MapIdsSourceFactory implements Factory<MapIdsSource> {
  private final Provider<SettingsStore> settingsStore;

  private final ApiModule module;

  /**
   * A null module or provider is rejected here only when assertions are enabled; otherwise a null
   * provider fails later inside get().
   */
  private MapIdsSourceFactory(ApiModule module, Provider<SettingsStore> settingsStore) {
    assert module != null;
    this.module = module;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
  }

  @Override
  public MapIdsSource get() {
    // The SettingsStore is read fresh on each call, so fetchers share one store only if that
    // provider returns the same instance.
    return Preconditions.checkNotNull(
        new MapIdsFetcher(settingsStore.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MapIdsSource> create(
      ApiModule module, Provider<SettingsStore> settingsStore) {
    return new MapIdsSourceFactory(module, settingsStore);
  }
}
