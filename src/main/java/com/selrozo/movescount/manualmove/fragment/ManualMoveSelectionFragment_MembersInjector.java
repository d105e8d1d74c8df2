/*
 * Fills ManualMoveSelectionFragment's storage and activityHelper fields from the two providers
 * given to create. injectMembers calls each provider's get once per call and keeps no other state,
 * so one injector can serve many fragments.
 */
package com.selrozo.movescount.manualmove.fragment;

import dagger.MembersInjector;

import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

public final class ManualMoveSelectionFragment_MembersInjector implements MembersInjector<ManualMoveSelectionFragment> {
  private final Provider<UserProfile> userProfileProvider;
  private final Provider<ActivityHelper> activityHelperProvider;
  
  /**
   * The asserts run only with assertions enabled; otherwise a null provider fails later in
   * injectMembers.
   */
  private ManualMoveSelectionFragment_MembersInjector(Provider<UserProfile> userProfileProvider, Provider<ActivityHelper> activityHelperProvider) {  
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  @Override
  public void injectMembers(ManualMoveSelectionFragment instance) {  
    // A null fragment is rejected before either provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storage = userProfileProvider.get();
    instance.activityHelper = activityHelperProvider.get();
  }

  public static MembersInjector<ManualMoveSelectionFragment> create(Provider<UserProfile> userProfileProvider, Provider<ActivityHelper> activityHelperProvider) {  
      return new ManualMoveSelectionFragment_MembersInjector(userProfileProvider, activityHelperProvider);
  }
}
