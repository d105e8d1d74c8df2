/*
 * Fills the injectable fields of an existing MoveGraph for Dagger. injectMembers sets context,
 * storage and activityHelper from their providers in that order, and the class is created only
 * through the static create method.
 */
package com.selrozo.movescount.view;

import android.content.Context;

import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class MoveGraphMembersInjector implements MembersInjector<MoveGraph> {
  private final Provider<Context> contextProvider;

  private final Provider<UserProfile> userProfileProvider;

  private final Provider<ActivityHelper> activityHelperProvider;

  private MoveGraphMembersInjector(
      Provider<Context> contextProvider,
      Provider<UserProfile> userProfileProvider,
      Provider<ActivityHelper> activityHelperProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  /**
   * The instance must already exist, because this injector sets fields and does not construct
   * anything.
   */
  @Override
  public void injectMembers(MoveGraph instance) {  
    // A null instance fails straight away with a clear message instead of at the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.context = contextProvider.get();
    // The storage field receives the UserProfile.
    instance.storage = userProfileProvider.get();
    instance.activityHelper = activityHelperProvider.get();
  }

  public static MembersInjector<MoveGraph> create(
      Provider<Context> contextProvider,
      Provider<UserProfile> userProfileProvider,
      Provider<ActivityHelper> activityHelperProvider) {  
    return new MoveGraphMembersInjector(
        contextProvider, userProfileProvider, activityHelperProvider);
  }
}
