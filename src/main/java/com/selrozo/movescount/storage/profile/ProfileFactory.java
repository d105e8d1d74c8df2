/*
 * Builds a UserProfile for Dagger each time get is called. create wraps two providers, and get
 * pulls a SharedPreferences and a Resources from them and passes both to a new UserProfile.
 */
package com.selrozo.movescount.storage.profile;

import android.content.res.Resources;

public final class ProfileFactory implements dagger.internal.Factory<UserProfile> {
    private final javax.inject.Provider<android.content.SharedPreferences> preferencesProvider;
    private final javax.inject.Provider<Resources> resourcesProvider;

    @Override
    public final UserProfile get() {
        return new UserProfile(preferencesProvider.get(), resourcesProvider.get());
    }

    /**
     * The asserts reject null providers only when the JVM runs with assertions enabled.
     */
    private ProfileFactory(final javax.inject.Provider<android.content.SharedPreferences> preferencesProvider, final javax.inject.Provider<Resources> resourcesProvider) {
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
        assert resourcesProvider != null;
        this.resourcesProvider = resourcesProvider;
    }

    public static dagger.internal.Factory<UserProfile> create(final javax.inject.Provider<android.content.SharedPreferences> preferencesProvider, final javax.inject.Provider<Resources> resourcesProvider) {
        return new ProfileFactory(preferencesProvider, resourcesProvider);
    }
}
