/*
 * Fills the watchList field of a SportModeDetailsFragment from a Dagger Provider. create wraps the
 * provider, and each injectMembers call assigns one value from it. The fragment uses watchList in
 * onCreateView and onDisplaySelected, so injection must happen before the view is built.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.movescount.manager.WatchList;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SportModeDetailsFragmentMembersInjector implements MembersInjector<SportModeDetailsFragment> {
  private final Provider<WatchList> watchListProvider;

  @Override
  public final void injectMembers(SportModeDetailsFragment instance) {
    // A null target fails at once with NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.watchList = watchListProvider.get();
  }

  private SportModeDetailsFragmentMembersInjector(Provider<WatchList> watchListProvider) {  
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
  }

  public static MembersInjector<SportModeDetailsFragment> create(Provider<WatchList> watchListProvider) {  
      return new SportModeDetailsFragmentMembersInjector(watchListProvider);
  }
}
