/*
 * Fills seven fields of a FeelingSelectorActivity from Dagger providers. These are the five
 * service fields shared with the other activity injectors, plus an ActivityHelper and the Android
 * Resources. The private constructor is reached only through create, which stores the providers.
 * Each injectMembers call then pulls one value from every provider and assigns it to the activity.
 * Nothing but the providers is kept between calls, so injecting the same activity twice asks every
 * provider again.
 */
package com.selrozo.movescount.activity;

import android.content.res.Resources;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FeelingSelectorMembersInjector implements MembersInjector<FeelingSelectorActivity> {

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * Source for the activity's activityHelper field; this and resourcesProvider are the two
     * providers beyond the common five.
     */
    private final Provider<ActivityHelper> activityHelperProvider;

    /**
     * Supplies an Android Resources object, written to the activity's resources field.
     */
    private final Provider<Resources> resourcesProvider;

    /**
     * Builds the injector from seven providers. Callers must pass them in this exact order,
     * because the constructor stores them positionally.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<FeelingSelectorActivity> create(Provider<ProfileSync> profileSyncProvider,
            Provider<RequestHelper> requestHelperProvider,
            Provider<MovescountService> movescountServiceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockServiceProvider,
            Provider<ActivityHelper> activityHelperProvider,
            Provider<Resources> resourcesProvider) {
        return new FeelingSelectorMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, activityHelperProvider, resourcesProvider);
    }

    @Override
    public void injectMembers(FeelingSelectorActivity activity) {

        // Null is rejected before any get() call, so no provider is touched for a null target.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The assignment order matches the field order; a get() that throws leaves the earlier
            // fields set and the later ones untouched.
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();
            // These two lines are the only difference from the plain five-field injection used
            // elsewhere in this package.
            activity.activityHelper = activityHelperProvider.get();
            activity.resources = resourcesProvider.get();

        }
    }

    private FeelingSelectorMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<ActivityHelper> activityHelperProvider, Provider<Resources> resourcesProvider) {

        // An assert is skipped unless assertions are enabled, so a null provider can get past the
        // constructor and fail only in injectMembers.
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
        assert (resourcesProvider != null);
        this.resourcesProvider = resourcesProvider;
    }
}
