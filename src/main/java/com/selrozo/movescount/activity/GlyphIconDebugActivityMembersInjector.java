/*
 * Fills six fields of a GlyphIconDebugActivity from Dagger providers: the five common service
 * fields plus activityHelper. It does not set activitiesSpecification, which the activity assigns
 * itself in onCreate. The private constructor is reached through create and only stores the
 * providers. Each injectMembers call asks every provider for a value at that moment and writes it
 * into the activity.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GlyphIconDebugActivityMembersInjector implements MembersInjector<GlyphIconDebugActivity> {

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * Supplies the helper that the activity's grid adapter uses to list activity ids, groups and
     * colours.
     */
    private final Provider<ActivityHelper> activityHelperProvider;

    /**
     * Passes the six providers to the private constructor in parameter order.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<GlyphIconDebugActivity> create(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<ActivityHelper> activityHelperProvider) {
        return new GlyphIconDebugActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, activityHelperProvider);
    }

    @Override
    public void injectMembers(GlyphIconDebugActivity activity) {

        // A null target throws NullPointerException before any provider is queried.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();
            // The adapter's field initializer dereferences activityHelper, so this value has to be
            // in place before onCreate builds the adapter.
            activity.activityHelper = activityHelperProvider.get();

        }
    }

    private GlyphIconDebugActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<ActivityHelper> activityHelperProvider) {

        // These asserts guard only when assertions are enabled; otherwise a null provider is kept
        // and fails later on get().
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
        assert (activityHelperProvider != null);
        this.activityHelperProvider = activityHelperProvider;
    }
}
