/*
 * Writes a UserProfile taken from its Provider into an EditBodyMetricsFragment's userProfile field
 * and rejects a null fragment. create is the only way to build the injector because the
 * constructor is private.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.profile.UserProfile;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditBodyMetricsFragmentMembersInjector
implements dagger.MembersInjector<EditBodyMetricsFragment> {
    private final Provider<UserProfile> userProfileProvider;

    private EditBodyMetricsFragmentMembersInjector(
            final Provider<UserProfile> userProfileProvider) {
        assert userProfileProvider != null;
        this.userProfileProvider = userProfileProvider;
    }

    @Override
    public final void injectMembers(final EditBodyMetricsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called on every injectMembers call, so a fragment injected twice receives
        // whatever the Provider returns the second time.
        instance.userProfile = this.userProfileProvider.get();
    }

    public static MembersInjector<EditBodyMetricsFragment> create(
            final Provider<UserProfile> userProfileProvider) {
        return new EditBodyMetricsFragmentMembersInjector(
                userProfileProvider);
    }
}
