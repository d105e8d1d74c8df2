/*
 * Fills the storage field of an existing PickerPreference for Dagger from a UserProfile provider.
 * It is created only through the static create method.
 */
package com.selrozo.movescount.view;

import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class PickerPreferenceMembersInjector implements MembersInjector<PickerPreference> {
  private final Provider<UserProfile> userProfileProvider;

  private PickerPreferenceMembersInjector(Provider<UserProfile> userProfileProvider) {  
    // Applies only when assertions are enabled; otherwise a null provider is stored and fails on
    // the first injectMembers call.
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
  }

  @Override
  public void injectMembers(PickerPreference instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Each call takes a fresh value from the provider.
    instance.storage = userProfileProvider.get();
  }

  public static MembersInjector<PickerPreference> create(Provider<UserProfile> userProfileProvider) {  
    return new PickerPreferenceMembersInjector(userProfileProvider);
  }
}
