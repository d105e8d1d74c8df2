/*
 * Dagger member injector that sets a SportModesListFragment's watchList from the provider given to
 * create, calling get on each injection.
 */
package com.selrozo.movescount.fragment;

import javax.inject.Provider;

public final class SportModesListFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.selrozo.movescount.manager.WatchList> watchListProvider;
  
  @Override
  public final void injectMembers(final Object instance) {
    // A null instance survives this cast and is rejected by the check below; any other type throws
    // ClassCastException here.
    SportModesListFragment fragment = (SportModesListFragment) instance;
    if (fragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragment.watchList = watchListProvider.get();
  }
  
  private SportModesListFragmentInjector(final Provider<com.selrozo.movescount.manager.WatchList> watchListProvider) {
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
  }
  
  public static dagger.MembersInjector<SportModesListFragment> create(final Provider<com.selrozo.movescount.manager.WatchList> provider) {
    return new SportModesListFragmentInjector(provider);
  }
  
}
