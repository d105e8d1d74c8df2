/*
 * Dagger members injector that sets a SportModeDisplayFragment's watchList field from a Provider.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.movescount.manager.WatchList;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class SportModeDisplayFragment_MembersInjector implements MembersInjector<SportModeDisplayFragment> {
    private final Provider<WatchList> provider;
    private SportModeDisplayFragment_MembersInjector(final Provider<WatchList> provider) {
        assert provider != null;
        this.provider = provider;
    }
    public static MembersInjector<SportModeDisplayFragment> create(final Provider<WatchList> provider) {
        return new SportModeDisplayFragment_MembersInjector(provider);
    }
    @Override
    public void injectMembers(final SportModeDisplayFragment instance) {
        // A null fragment raises NullPointerException. Otherwise each injectMembers call asks the
        // provider for a WatchList through a fresh get().
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.watchList = provider.get();
        }
    }
}
