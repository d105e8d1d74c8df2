/*
 * Builds ProgressGraphWidgetPresenter instances for Dagger. Each get() call takes a UserProfile
 * and an ActivityHelper from their providers, constructs a new presenter with them, and then lets
 * the members injector fill the presenter's injected fields. create is the static entry point that
 * wires the injector and the two providers into a factory.
 */
package com.selrozo.movescount.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

public final class ProgressGraphWidgetPresenter_Factory implements Factory<ProgressGraphWidgetPresenter> {
  private final MembersInjector<ProgressGraphWidgetPresenter> progressGraphWidgetPresenterMembersInjector;
  private final Provider<UserProfile> userProfileProvider;
  private final Provider<ActivityHelper> activityHelperProvider;

  public ProgressGraphWidgetPresenter_Factory(
      MembersInjector<ProgressGraphWidgetPresenter> progressGraphWidgetPresenterMembersInjector,
      Provider<UserProfile> userProfileProvider,
      Provider<ActivityHelper> activityHelperProvider) {
    // These null checks run only when the JVM has assertions enabled.
    assert progressGraphWidgetPresenterMembersInjector != null;
    this.progressGraphWidgetPresenterMembersInjector = progressGraphWidgetPresenterMembersInjector;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  @Override
  public final ProgressGraphWidgetPresenter get() {
    // Constructor arguments are supplied first and member injection follows, so injected members
    // are still unset while the constructor runs; every call returns a new instance.
    return MembersInjectors.injectMembers(
        progressGraphWidgetPresenterMembersInjector,
        new ProgressGraphWidgetPresenter(userProfileProvider.get(), activityHelperProvider.get()));
  }

  public static Factory<ProgressGraphWidgetPresenter> create(
      MembersInjector<ProgressGraphWidgetPresenter> progressGraphWidgetPresenterMembersInjector,
      Provider<UserProfile> userProfileProvider,
      Provider<ActivityHelper> activityHelperProvider) {
    return new ProgressGraphWidgetPresenter_Factory(
        progressGraphWidgetPresenterMembersInjector, userProfileProvider, activityHelperProvider);
  }
}
