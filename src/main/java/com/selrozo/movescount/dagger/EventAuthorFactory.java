/*
 * Turns the current UserProfile into an EventAuthor. Each get fetches a profile from the provider
 * and copies its username, member id, gender and image URI into a new author.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.Gender;
import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventAuthorFactory implements Factory<EventAuthor> {
  private final ModuleMarker module;

  private final Provider<UserProfile> profileProvider;

  @Override
  public EventAuthor get() {  
    UserProfile profile = profileProvider.get();
    // The member id becomes text through String.valueOf, so 42 becomes "42". Any gender whose
    // isMale returns false maps to Female. A null profile or gender throws NullPointerException
    // before the check runs.
    return Preconditions.checkNotNull(
        new EventAuthor(profile.getUsername(), String.valueOf(profile.getMemberId()),
            profile.getGender().isMale() ? Gender.Male : Gender.Female, profile.getImageUri()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private EventAuthorFactory(
      ModuleMarker module, Provider<UserProfile> profileProvider) {  
    assert module != null;
    this.module = module;
    assert profileProvider != null;
    this.profileProvider = profileProvider;
  }

  public static Factory<EventAuthor> create(
      ModuleMarker module, Provider<UserProfile> profileProvider) {  
    return new EventAuthorFactory(module, profileProvider);
  }
}
