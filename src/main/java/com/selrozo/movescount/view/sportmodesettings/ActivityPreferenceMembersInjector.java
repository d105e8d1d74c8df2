/*
 * Supplies ActivityPreference with its ActivityHelper. The helper comes from a Provider passed to
 * create, which is the only way to build the injector. Each injectMembers call asks the provider
 * again and writes the result straight into the instance's field.
 */
package com.selrozo.movescount.view.sportmodesettings;

import dagger.MembersInjector;

import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

public final class ActivityPreferenceMembersInjector implements MembersInjector<ActivityPreference> {
  private final Provider<ActivityHelper> activityHelperProvider;

  private ActivityPreferenceMembersInjector(Provider<ActivityHelper> activityHelperProvider) {
    // The assert only runs when JVM assertions are enabled, so a null provider otherwise fails at
    // the first injection.
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  @Override
  public final void injectMembers(ActivityPreference instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.activityHelper = activityHelperProvider.get();
  }

  public static MembersInjector<ActivityPreference> create(
      Provider<ActivityHelper> activityHelperProvider) {
    return new ActivityPreferenceMembersInjector(activityHelperProvider);
  }
}
