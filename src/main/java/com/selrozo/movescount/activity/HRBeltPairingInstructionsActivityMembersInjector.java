/*
 * Fills six fields of an HRBeltPairingInstructionsActivity from Dagger providers: the five common
 * service fields plus a SensorStateManager. create is the only entry, since the constructor is
 * private, and it stores the six providers. Every injectMembers call asks each provider for a
 * value again and assigns it, so the activity holds whatever the providers return at injection
 * time. The injector keeps no other state.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HRBeltPairingInstructionsActivityMembersInjector implements MembersInjector<HRBeltPairingInstructionsActivity> {

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * The one provider beyond the common five; the constructor asserts and stores it last.
     */
    private final Provider<SensorStateManager> sensorStateManagerProvider;

    /**
     * Builds the injector from six providers. The SensorStateManager provider comes last, matching
     * the constructor's parameter order.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<HRBeltPairingInstructionsActivity> create(Provider<ProfileSync> profileSyncProvider,
            Provider<RequestHelper> requestHelperProvider,
            Provider<MovescountService> movescountServiceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockServiceProvider,
            Provider<SensorStateManager> sensorStateManagerProvider) {
        return new HRBeltPairingInstructionsActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, sensorStateManagerProvider);
    }

    @Override
    public void injectMembers(HRBeltPairingInstructionsActivity activity) {

        // Rejects a null activity with NullPointerException before any provider is asked for a
        // value.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Assignments run in order; if a get() throws, the fields already assigned stay set
            // and the rest are left as before.
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();
            // The SensorStateManager from sensorStateManagerProvider is stored in the activity field
            // hrBeltManager. The provider name and the field name differ.
            activity.hrBeltManager = sensorStateManagerProvider.get();

        }
    }

    private HRBeltPairingInstructionsActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<SensorStateManager> sensorStateManagerProvider) {

        // Assert statements do nothing unless assertions are enabled, so a null provider would be
        // stored and fail at its first get().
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
        assert (sensorStateManagerProvider != null);
        this.sensorStateManagerProvider = sensorStateManagerProvider;
    }
}
