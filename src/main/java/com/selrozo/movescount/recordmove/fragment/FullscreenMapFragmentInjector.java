/*
 * Dagger members injector for FullscreenMapFragment. create wraps a provider, and injectMembers
 * asks that provider for a MapViewProvider on each call and writes it into the fragment's
 * package-private mapProvider field, which onCreateView needs before it builds the map host.
 */
package com.selrozo.movescount.recordmove.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FullscreenMapFragmentInjector
    implements MembersInjector<com.selrozo.movescount.recordmove.fragment.FullscreenMapFragment> {
  private final Provider<com.selrozo.movescount.maps.MapViewProvider> mapProvider;

  @Override
  public void injectMembers(com.selrozo.movescount.recordmove.fragment.FullscreenMapFragment instance) {
    // A null fragment fails fast with a descriptive NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mapProvider = mapProvider.get();
  }

  private FullscreenMapFragmentInjector(
      Provider<com.selrozo.movescount.maps.MapViewProvider> mapProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider is stored and
    // fails later in injectMembers.
    assert mapProvider != null;
    this.mapProvider = mapProvider;
  }

  public static MembersInjector<com.selrozo.movescount.recordmove.fragment.FullscreenMapFragment> create(
      Provider<com.selrozo.movescount.maps.MapViewProvider> mapProvider) {  
    return new FullscreenMapFragmentInjector(mapProvider);
  }
}
