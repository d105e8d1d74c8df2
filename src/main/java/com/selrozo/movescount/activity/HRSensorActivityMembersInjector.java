/*
 * Fills the five common service fields of an HRSensorActivity from Dagger providers: storage,
 * manager, movescountService, deviceInfo and wakeLockService. The static create method builds the
 * injector, because the constructor is private, and the constructor only stores the providers.
 * Each injectMembers call reads one value from every provider and writes it into the activity.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HRSensorActivityMembersInjector implements MembersInjector<HRSensorActivity> {

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * Forwards the five providers to the private constructor in the order given.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<HRSensorActivity> create(Provider<ProfileSync> profileSyncProvider,
            Provider<RequestHelper> requestHelperProvider,
            Provider<MovescountService> movescountServiceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockServiceProvider) {
        return new HRSensorActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider);
    }

    @Override
    public void injectMembers(HRSensorActivity activity) {

        // Null is rejected first, so no provider is invoked for a null activity.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each field gets its own get() result at injection time; a throwing get() leaves
            // earlier fields assigned and later ones unchanged.
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();

        }
    }

    private HRSensorActivityMembersInjector(Provider<ProfileSync> profileSyncProvider,
                                            Provider<RequestHelper> requestHelperProvider,
                                            Provider<MovescountService> movescountServiceProvider,
                                            Provider<DeviceInfo> deviceInfoProvider,
                                            Provider<WakeLockService> wakeLockServiceProvider) {

        // Checked only with assertions enabled; without them a null provider reaches the field and
        // fails inside injectMembers.
        assert (profileSyncProvider != null);
        this.profileSyncProvider = profileSyncProvider;
        assert (requestHelperProvider != null);
        this.requestHelperProvider = requestHelperProvider;
        assert (movescountServiceProvider != null);
        this.movescountServiceProvider = movescountServiceProvider;
        assert (deviceInfoProvider != null);
        this.deviceInfoProvider = deviceInfoProvider;
        assert (wakeLockServiceProvider != null);
        this.wakeLockServiceProvider = wakeLockServiceProvider;
    }
}
