/*
 * Injects an EditSelectedActivitiesFragment with a UserProfile and an ActivityHelper taken from
 * two Providers. create builds the injector through the private constructor, and injectMembers
 * reads each Provider once per call.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditSelectedActivitiesFragmentMembersInjector
implements dagger.MembersInjector<EditSelectedActivitiesFragment> {
    private final Provider<UserProfile> userProfileProvider;

    private final Provider<ActivityHelper> activityHelperProvider;

    private EditSelectedActivitiesFragmentMembersInjector(
            final Provider<UserProfile> userProfileProvider,
            final Provider<ActivityHelper> activityHelperProvider) {
        // The asserts run only when Java assertions are enabled, so null Providers may be stored
        // and fail later inside injectMembers.
        assert userProfileProvider != null;
        this.userProfileProvider = userProfileProvider;
        assert activityHelperProvider != null;
        this.activityHelperProvider = activityHelperProvider;
    }

    @Override
    public final void injectMembers(final EditSelectedActivitiesFragment instance) {
        // This null check always runs and comes before either Provider is queried, so a null
        // fragment leaves both Providers untouched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // UserProfile is fetched first. If activityHelperProvider.get() throws, profile stays
        // assigned.
        instance.profile = this.userProfileProvider.get();
        instance.activityHelper = this.activityHelperProvider.get();
    }

    public static MembersInjector<EditSelectedActivitiesFragment> create(
            final Provider<UserProfile> userProfileProvider,
            final Provider<ActivityHelper> activityHelperProvider) {
        // The two Providers have different type arguments, so swapping them here does not compile.
        return new EditSelectedActivitiesFragmentMembersInjector(
                userProfileProvider,
                activityHelperProvider);
    }
}
