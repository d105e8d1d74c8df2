/*
 * Fills a ShoutBoxActivity's dependencies from seven providers that are kept from creation.
 * injectMembers hands five of them to the BaseActivityMembersInjector helpers for the base class
 * fields. It then sets feedModel, controller and service directly on the activity. service comes
 * from the same MovescountService provider that was already given to the base class. Each call
 * asks every provider again, so sharing depends on the providers' scopes.
 */
package com.selrozo.movescount.activityfeed;

import com.selrozo.movescount.activity.BaseActivityMembersInjector;
import com.selrozo.movescount.activityfeed.core.ShoutFeedLoader;
import com.selrozo.movescount.activityfeed.model.FeedModel;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShoutBoxActivity_MembersInjector implements MembersInjector<ShoutBoxActivity> {
    @Override
    public final void injectMembers(ShoutBoxActivity instance) {
        // Null is rejected before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        BaseActivityMembersInjector.injectStorage(instance, profileSyncProvider);

        BaseActivityMembersInjector.injectManager(instance, requestHelperProvider);

        BaseActivityMembersInjector.injectMovescountService(instance, serviceProvider);

        BaseActivityMembersInjector.injectDeviceInfo(instance, deviceInfoProvider);

        BaseActivityMembersInjector.injectWakeLockService(instance, wakeLockProvider);

        // These package-private fields can be assigned because this class sits in the activity's
        // package.
        instance.feedModel = feedModelProvider.get();
        instance.controller = shoutFeedLoaderProvider.get();
        // This is a second get on serviceProvider; whether it returns the instance the base class
        // received depends on that provider.
        instance.service = serviceProvider.get();

    }

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    /**
     * Read twice per injection: once for the base class and once for ShoutBoxActivity.service.
     */
    private final Provider<MovescountService> serviceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockProvider;

    private final Provider<FeedModel> feedModelProvider;

    private final Provider<ShoutFeedLoader> shoutFeedLoaderProvider;

    private ShoutBoxActivity_MembersInjector(Provider<ProfileSync> profileSyncProvider,
                                             Provider<RequestHelper> requestHelperProvider,
                                             Provider<MovescountService> serviceProvider,
                                             Provider<DeviceInfo> deviceInfoProvider,
                                             Provider<WakeLockService> wakeLockProvider,
                                             Provider<FeedModel> feedModelProvider,
                                             Provider<ShoutFeedLoader> shoutFeedLoaderProvider) {
        // The asserts check only when assertions are enabled; without them a null provider is kept
        // and only shows up when injectMembers uses it.
        assert profileSyncProvider != null;
        this.profileSyncProvider = profileSyncProvider;
        assert requestHelperProvider != null;
        this.requestHelperProvider = requestHelperProvider;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
        assert deviceInfoProvider != null;
        this.deviceInfoProvider = deviceInfoProvider;
        assert wakeLockProvider != null;
        this.wakeLockProvider = wakeLockProvider;
        assert feedModelProvider != null;
        this.feedModelProvider = feedModelProvider;
        assert shoutFeedLoaderProvider != null;
        this.shoutFeedLoaderProvider = shoutFeedLoaderProvider;
    }

    /**
     * All seven provider types differ, so an argument in the wrong position does not compile.
     */
    public static MembersInjector<ShoutBoxActivity> create(Provider<ProfileSync> profileSyncProvider,
                                                           Provider<RequestHelper> requestHelperProvider,
                                                           Provider<MovescountService> serviceProvider,
                                                           Provider<DeviceInfo> deviceInfoProvider,
                                                           Provider<WakeLockService> wakeLockProvider,
                                                           Provider<FeedModel> feedModelProvider,
                                                           Provider<ShoutFeedLoader> shoutFeedLoaderProvider) {
        return new ShoutBoxActivity_MembersInjector(
                profileSyncProvider,
                requestHelperProvider,
                serviceProvider,
                deviceInfoProvider,
                wakeLockProvider,
                feedModelProvider,
                shoutFeedLoaderProvider);
    }
}
