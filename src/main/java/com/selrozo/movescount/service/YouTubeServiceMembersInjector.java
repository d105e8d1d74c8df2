package com.selrozo.movescount.service;

import com.selrozo.movescount.util.ActivityHelper;

import b.b_2;

import javax.inject.Provider;

/**
 * Sets YouTubeService.activityHelper, which is package-private, so this class must stay in the
 * same package.
 */
public final class YouTubeServiceMembersInjector implements b_2<YouTubeService> {
    private final Provider<ActivityHelper> activityHelperProvider;

    @Override
    public final void a(YouTubeService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.activityHelper = activityHelperProvider.get();
        }
    }

    private YouTubeServiceMembersInjector(Provider<ActivityHelper> activityHelperProvider) {
        // Checked only when assertions are enabled.
        assert activityHelperProvider != null;
        this.activityHelperProvider = activityHelperProvider;
    }

    public static b_2<YouTubeService> create(Provider<ActivityHelper> activityHelperProvider) {
        return new YouTubeServiceMembersInjector(activityHelperProvider);
    }
}
