/*
 * Fills the watchList and activityHelper fields of a SportModeAddFragment from two Dagger
 * Providers. create stores both providers, and each injectMembers call takes one value from each
 * provider and assigns it. The fragment reads these fields in onCreateView, so injection has to
 * run before the view is built.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.util.ActivityHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SportModeAddFragmentMembersInjector implements MembersInjector<SportModeAddFragment> {
  private final Provider<WatchList> watchListProvider;
  private final Provider<ActivityHelper> activityHelperProvider;

  @Override
  public final void injectMembers(SportModeAddFragment instance) {
    // A null target fails at once with NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.watchList = watchListProvider.get();
    instance.activityHelper = activityHelperProvider.get();
  }

  private SportModeAddFragmentMembersInjector(Provider<WatchList> watchListProvider, Provider<ActivityHelper> activityHelperProvider) {  
    // Asserts check only when assertions are enabled; a null provider otherwise fails at the first
    // injectMembers.
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  public static MembersInjector<SportModeAddFragment> create(Provider<WatchList> watchListProvider, Provider<ActivityHelper> activityHelperProvider) {  
      return new SportModeAddFragmentMembersInjector(watchListProvider, activityHelperProvider);
  }
}
