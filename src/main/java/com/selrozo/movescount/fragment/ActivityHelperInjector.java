/*
 * Dagger member injector that sets the activityHelper field of a SportModeMultiSettingsFragment;
 * create stores the provider, and each injectMembers call takes one value from it with get.
 */
package com.selrozo.movescount.fragment;

import javax.inject.Provider;

public final class ActivityHelperInjector implements dagger.MembersInjector {
  private final Provider<com.selrozo.movescount.util.ActivityHelper> activityHelperProvider;
  
  @Override
  public final void injectMembers(final Object instance) {
    // A null instance passes this cast, so the check below is what rejects it; an object of any
    // other type fails here with ClassCastException.
    SportModeMultiSettingsFragment fragment = (SportModeMultiSettingsFragment) instance;
    if (fragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragment.activityHelper = activityHelperProvider.get();
  }
  
  private ActivityHelperInjector(final Provider<com.selrozo.movescount.util.ActivityHelper> activityHelperProvider) {
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }
  
  public static dagger.MembersInjector<SportModeMultiSettingsFragment> create(final Provider<com.selrozo.movescount.util.ActivityHelper> provider) {
    return new ActivityHelperInjector(provider);
  }
  
}
