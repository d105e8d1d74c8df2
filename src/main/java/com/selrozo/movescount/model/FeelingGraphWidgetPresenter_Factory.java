/*
 * Builds FeelingGraphWidgetPresenter instances for dependency injection. get takes a UserProfile
 * from the provider, constructs the presenter with it, and then runs the members injector on the
 * new object. create is the static entry point that wires the two dependencies.
 */
package com.selrozo.movescount.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

public final class FeelingGraphWidgetPresenter_Factory
        implements Factory<FeelingGraphWidgetPresenter> {
  private final MembersInjector<FeelingGraphWidgetPresenter>
      feelingGraphWidgetPresenterMembersInjector;
  private final Provider<UserProfile> userProfileProvider;

  public FeelingGraphWidgetPresenter_Factory(
      MembersInjector<FeelingGraphWidgetPresenter> feelingGraphWidgetPresenterMembersInjector,
      Provider<UserProfile> userProfileProvider) {
    // These asserts reject null dependencies only when JVM assertions are enabled.
    assert feelingGraphWidgetPresenterMembersInjector != null;
    this.feelingGraphWidgetPresenterMembersInjector =
        feelingGraphWidgetPresenterMembersInjector;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
  }

  @Override
  public final FeelingGraphWidgetPresenter get() {
    // Each call makes a new presenter and asks the provider for the profile again, so presenters
    // are not shared between calls.
    return MembersInjectors.injectMembers(
        feelingGraphWidgetPresenterMembersInjector,
        new FeelingGraphWidgetPresenter(userProfileProvider.get()));
  }

  public static Factory<FeelingGraphWidgetPresenter> create(
      MembersInjector<FeelingGraphWidgetPresenter> feelingGraphWidgetPresenterMembersInjector,
      Provider<UserProfile> userProfileProvider) {
    return new FeelingGraphWidgetPresenter_Factory(
        feelingGraphWidgetPresenterMembersInjector, userProfileProvider);
  }
}
