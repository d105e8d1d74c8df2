/*
 * Fills seven fields of a MoveDescriptionEditorActivity from Dagger providers. These are the five
 * common service fields plus activityHelper and an Android Resources object. create constructs the
 * injector through the private constructor, which only keeps the providers. Every injectMembers
 * call asks each provider for a value at that moment and assigns it to the matching activity
 * field. Nothing else is kept between calls.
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

public final class MoveDescriptionEditorActivityMembersInjector implements MembersInjector<MoveDescriptionEditorActivity> {

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * Source of the activity's activityHelper field.
     */
    private final Provider<ActivityHelper> activityHelperProvider;

    /**
     * Source of the Android Resources written to the activity's resources field.
     */
    private final Provider<Resources> resourcesProvider;

    /**
     * Builds the injector from seven providers, with activityHelper before resources. That order
     * must match the constructor's parameter list.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<MoveDescriptionEditorActivity> create(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<ActivityHelper> activityHelperProvider, Provider<Resources> resourcesProvider) {
        return new MoveDescriptionEditorActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, activityHelperProvider, resourcesProvider);
    }

    @Override
    public void injectMembers(MoveDescriptionEditorActivity activity) {

        // Rejects null with NullPointerException before touching any provider.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Fields are assigned in sequence; a get() that throws leaves earlier fields set and
            // later ones as they were.
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();
            // These two fields are what this injector adds beyond the five shared by the other
            // activity injectors.
            activity.activityHelper = activityHelperProvider.get();
            activity.resources = resourcesProvider.get();

        }
    }

    private MoveDescriptionEditorActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<ActivityHelper> activityHelperProvider, Provider<Resources> resourcesProvider) {

        // Only enforced when assertions are enabled; a null provider otherwise gets stored and
        // fails on its first get().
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
