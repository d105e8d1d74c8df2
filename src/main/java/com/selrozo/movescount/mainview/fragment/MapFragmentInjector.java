package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Supplies MapFragment's settings field from a SettingsStore provider.
 */
public final class MapFragmentInjector implements MembersInjector<MapFragment> {
  private final Provider<SettingsStore> storageProvider;

  /**
   * The assert only guards against a null provider when assertions are enabled.
   */
  private MapFragmentInjector(Provider<SettingsStore> storageProvider) {
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(MapFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = storageProvider.get();
  }

  public static MembersInjector<MapFragment> create(Provider<SettingsStore> storageProvider) {
      return new MapFragmentInjector(storageProvider);
  }
}
