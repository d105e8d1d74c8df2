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

/**
 * Fills BaseActivity's members first and then this activity's own controller, using one provider
 * per field.
 */
public final class ActivityFeedActivity_MembersInjector implements MembersInjector<ActivityFeedActivity> {
    @Override
    public final void injectMembers(ActivityFeedActivity instance) {
        // This check makes a null instance fail here with a clear message rather than inside a
        // helper.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        BaseActivityMembersInjector.injectStorage(instance, storageProvider);

        BaseActivityMembersInjector.injectManager(instance, managerProvider);

        BaseActivityMembersInjector.injectMovescountService(instance, serviceProvider);

        BaseActivityMembersInjector.injectDeviceInfo(instance, deviceInfoProvider);

        BaseActivityMembersInjector.injectWakeLockService(instance, wakeLockProvider);

        // Each injectMembers call asks the provider again. Whether the same loader comes back
        // depends on how it is bound.
        instance.controller = controllerProvider.get();

    }

    private final Provider<ProfileSync> storageProvider;

    private final Provider<RequestHelper> managerProvider;

    private final Provider<MovescountService> serviceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockProvider;

    private final Provider<MemberFeedLoader> controllerProvider;

    /**
     * Private, so instances come only from create.
     */
    private ActivityFeedActivity_MembersInjector(Provider<ProfileSync> storageProvider,
                                                 Provider<RequestHelper> managerProvider,
                                                 Provider<MovescountService> serviceProvider,
                                                 Provider<DeviceInfo> deviceInfoProvider,
                                                 Provider<WakeLockService> wakeLockProvider,
                                                 Provider<MemberFeedLoader> controllerProvider) {
        // assert checks only when assertions are enabled. Otherwise a null provider is stored as
        // is.
        assert storageProvider != null;
        this.storageProvider = storageProvider;
        assert managerProvider != null;
        this.managerProvider = managerProvider;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
        assert deviceInfoProvider != null;
        this.deviceInfoProvider = deviceInfoProvider;
        assert wakeLockProvider != null;
        this.wakeLockProvider = wakeLockProvider;
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
    }

    public static MembersInjector<ActivityFeedActivity> create(
            Provider<ProfileSync> storageProvider,
            Provider<RequestHelper> managerProvider,
            Provider<MovescountService> serviceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockProvider,
            Provider<MemberFeedLoader> controllerProvider) {
        return new ActivityFeedActivity_MembersInjector(
                storageProvider,
                managerProvider,
                serviceProvider,
                deviceInfoProvider,
                wakeLockProvider,
                controllerProvider);
    }
}
