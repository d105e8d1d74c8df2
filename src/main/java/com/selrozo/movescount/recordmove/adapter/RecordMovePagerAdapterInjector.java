/*
 * Members injector for RecordMovePagerAdapter that sets its mapFactory field from the stored
 * provider, calling get() once per injectMembers call; the adapter's constructor calls
 * createMapHost only after this has run.
 */
package com.selrozo.movescount.recordmove.adapter;

import com.selrozo.movescount.maps.MapViewProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordMovePagerAdapterInjector
    implements MembersInjector<RecordMovePagerAdapter> {
  private final Provider<MapViewProvider> mapFactoryProvider;

  @Override
  public void injectMembers(RecordMovePagerAdapter instance) {
    // A null instance throws NullPointerException instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mapFactory = mapFactoryProvider.get();
  }

  private RecordMovePagerAdapterInjector(Provider<MapViewProvider> mapFactoryProvider) {
    assert mapFactoryProvider != null;
    this.mapFactoryProvider = mapFactoryProvider;
  }

  public static MembersInjector<RecordMovePagerAdapter> create(Provider<MapViewProvider> mapFactoryProvider) {
    return new RecordMovePagerAdapterInjector(mapFactoryProvider);
  }
}
