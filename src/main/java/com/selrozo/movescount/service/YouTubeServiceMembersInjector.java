/*
 * Dagger members injector that sets YouTubeService.activityHelper from one captured provider;
 * create() is the only way to build it.
 */
package com.selrozo.movescount.service;

import com.selrozo.movescount.util.ActivityHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class YouTubeServiceMembersInjector implements MembersInjector<YouTubeService> {
    private final Provider<ActivityHelper> activityHelperProvider;

    @Override
    public final void injectMembers(YouTubeService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // activityHelper has no access modifier, so this assignment compiles only because both
            // classes share a package.
            instance.activityHelper = activityHelperProvider.get();
        }
    }

    private YouTubeServiceMembersInjector(Provider<ActivityHelper> activityHelperProvider) {
        assert activityHelperProvider != null;
        this.activityHelperProvider = activityHelperProvider;
    }

    public static MembersInjector<YouTubeService> create(Provider<ActivityHelper> activityHelperProvider) {
        return new YouTubeServiceMembersInjector(activityHelperProvider);
    }
}
