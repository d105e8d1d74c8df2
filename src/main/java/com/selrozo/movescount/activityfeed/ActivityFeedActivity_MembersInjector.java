/*
 * Fills an ActivityFeedActivity's dependencies from six providers that are kept from creation.
 * injectMembers first hands five of them to the BaseActivityMembersInjector helpers, which set the
 * base class fields. It then sets controller from the MemberFeedLoader provider. Every call asks
 * each provider again, so whether instances are shared depends on the providers' scopes. Instances
 * are built only through the static create method.
 */
package com.selrozo.movescount.activityfeed;

import com.selrozo.movescount.activity.BaseActivityMembersInjector;
import com.selrozo.movescount.activityfeed.core.MemberFeedLoader;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFeedActivity_MembersInjector implements MembersInjector<ActivityFeedActivity> {
    @Override
    public final void injectMembers(ActivityFeedActivity instance) {
        // A null instance fails at once, before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        BaseActivityMembersInjector.injectStorage(instance, profileSyncProvider);

        BaseActivityMembersInjector.injectManager(instance, requestHelperProvider);

        BaseActivityMembersInjector.injectMovescountService(instance, serviceProvider);

        BaseActivityMembersInjector.injectDeviceInfo(instance, deviceInfoProvider);

        BaseActivityMembersInjector.injectWakeLockService(instance, wakeLockProvider);

        // The activity's own field is package-private, and this class can assign it because it
        // sits in the same package.
        instance.controller = memberFeedLoaderProvider.get();

    }

    /**
     * These providers are held for the injector's lifetime and queried anew on each injectMembers
     * call.
     */
    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> serviceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockProvider;

    private final Provider<MemberFeedLoader> memberFeedLoaderProvider;

    private ActivityFeedActivity_MembersInjector(Provider<ProfileSync> profileSyncProvider,
                                                 Provider<RequestHelper> requestHelperProvider,
                                                 Provider<MovescountService> serviceProvider,
                                                 Provider<DeviceInfo> deviceInfoProvider,
                                                 Provider<WakeLockService> wakeLockProvider,
                                                 Provider<MemberFeedLoader> memberFeedLoaderProvider) {
        // The asserts check only when Java assertions are enabled; without them a null provider is
        // stored as is.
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
        assert memberFeedLoaderProvider != null;
        this.memberFeedLoaderProvider = memberFeedLoaderProvider;
    }

    /**
     * Each of the six provider types is distinct, so passing an argument in the wrong position
     * does not compile.
     */
    public static MembersInjector<ActivityFeedActivity> create(
            Provider<ProfileSync> profileSyncProvider,
            Provider<RequestHelper> requestHelperProvider,
            Provider<MovescountService> serviceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockProvider,
            Provider<MemberFeedLoader> memberFeedLoaderProvider) {
        return new ActivityFeedActivity_MembersInjector(
                profileSyncProvider,
                requestHelperProvider,
                serviceProvider,
                deviceInfoProvider,
                wakeLockProvider,
                memberFeedLoaderProvider);
    }
}
