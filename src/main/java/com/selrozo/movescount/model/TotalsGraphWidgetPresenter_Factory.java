/*
 * Creates TotalsGraphWidgetPresenter instances for Dagger. Each get call fetches a UserProfile
 * from its provider and passes it to the constructor. It then hands the new presenter to the
 * members injector, which fills its injected fields before it is returned. The null checks in the
 * constructor are Java assertions and run only when assertions are enabled.
 */
package com.selrozo.movescount.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

public final class TotalsGraphWidgetPresenter_Factory implements Factory<TotalsGraphWidgetPresenter> {
    private final MembersInjector<TotalsGraphWidgetPresenter> totalsGraphWidgetPresenterMembersInjector;
    private final Provider<UserProfile> userProfileProvider;

    public TotalsGraphWidgetPresenter_Factory(
            MembersInjector<TotalsGraphWidgetPresenter> totalsGraphWidgetPresenterMembersInjector,
            Provider<UserProfile> userProfileProvider) {
        assert totalsGraphWidgetPresenterMembersInjector != null;
        this.totalsGraphWidgetPresenterMembersInjector = totalsGraphWidgetPresenterMembersInjector;
        assert userProfileProvider != null;
        this.userProfileProvider = userProfileProvider;
    }

    @Override
    public final TotalsGraphWidgetPresenter get() {
        return MembersInjectors.injectMembers(
                totalsGraphWidgetPresenterMembersInjector,
                new TotalsGraphWidgetPresenter(
                        userProfileProvider.get()));
    }

    /**
     * Wraps the two dependencies in a new factory on every call; no factory instance is shared
     * between calls.
     */
    public static Factory<TotalsGraphWidgetPresenter> create(
            MembersInjector<TotalsGraphWidgetPresenter> totalsGraphWidgetPresenterMembersInjector,
            Provider<UserProfile> userProfileProvider) {
        return new TotalsGraphWidgetPresenter_Factory(totalsGraphWidgetPresenterMembersInjector, userProfileProvider);
    }
}
