/*
 * Dagger members injector for TrackingService. create() captures three providers, and each
 * injectMembers() call assigns one value from each to trackingManager, storage and activityHelper.
 * TrackingService.onCreate dereferences trackingManager, so injection has to complete before that
 * point.
 */
package com.selrozo.movescount.service;

import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.util.ActivityHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackingServiceMembersInjector implements MembersInjector<TrackingService> {
    private final Provider<HeartRateManager> heartRateManagerProvider;
    private final Provider<MoveRepository> moveRepositoryProvider;
    private final Provider<ActivityHelper> activityHelperProvider;

    @Override
    public final void injectMembers(TrackingService instance) {
        // A null target is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.trackingManager = heartRateManagerProvider.get();
            // storage has no access modifier in TrackingService, so this assignment compiles only
            // because both classes share a package.
            instance.storage = moveRepositoryProvider.get();
            instance.activityHelper = activityHelperProvider.get();
        }
    }

    private TrackingServiceMembersInjector(Provider<HeartRateManager> heartRateManagerProvider, Provider<MoveRepository> moveRepositoryProvider, Provider<ActivityHelper> activityHelperProvider) {
        // The asserts run only when Java assertions are enabled; otherwise a null provider is
        // stored and fails later in injectMembers.
        assert heartRateManagerProvider != null;
        this.heartRateManagerProvider = heartRateManagerProvider;
        assert moveRepositoryProvider != null;
        this.moveRepositoryProvider = moveRepositoryProvider;
        assert activityHelperProvider != null;
        this.activityHelperProvider = activityHelperProvider;
    }

    public static MembersInjector<TrackingService> create(Provider<HeartRateManager> heartRateManagerProvider, Provider<MoveRepository> moveRepositoryProvider, Provider<ActivityHelper> activityHelperProvider) {
        return new TrackingServiceMembersInjector(heartRateManagerProvider, moveRepositoryProvider, activityHelperProvider);
    }
}
