/*
 * Gives a MapFragment its SettingsStore by assigning that fragment's settings field from a
 * Provider held by the injector.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapFragmentInjector implements MembersInjector<MapFragment> {
  private final Provider<SettingsStore> settingsStoreProvider;

  private MapFragmentInjector(Provider<SettingsStore> settingsStoreProvider) {
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public void injectMembers(MapFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A null instance is rejected above, before any provider is called.
    instance.settings = settingsStoreProvider.get();
  }

  public static MembersInjector<MapFragment> create(Provider<SettingsStore> settingsStoreProvider) {
      return new MapFragmentInjector(settingsStoreProvider);
  }
}
