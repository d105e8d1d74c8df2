/*
 * Fills eight fields of a MoveTagsEditorActivity from Dagger providers. These are the five common
 * service fields plus resources, tweaker and activityHelper. The private constructor is reached
 * only through create and stores the providers positionally. Each injectMembers call then pulls
 * one value per provider and writes it into the activity. Values are fetched at injection time,
 * and the providers are the only state the injector holds.
 */
package com.selrozo.movescount.activity;

import android.content.res.Resources;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.tweak.Tweaker;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoveTagsEditorActivityMembersInjector implements MembersInjector<MoveTagsEditorActivity> {

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * Supplies the Android Resources for the activity's resources field.
     */
    private final Provider<Resources> resourcesProvider;

    /**
     * Source of the activity's tweaker field.
     */
    private final Provider<Tweaker> tweakerProvider;

    /**
     * Source of the activity's activityHelper field, listed after resources and tweaker here.
     */
    private final Provider<ActivityHelper> activityHelperProvider;

    /**
     * Parameter order puts resources, then tweaker, then activityHelper after the common five. The
     * editor injectors in this package that also take activityHelper put it before resources, so
     * callers cannot copy an argument list from them.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<MoveTagsEditorActivity> create(Provider<ProfileSync> profileSyncProvider,
            Provider<RequestHelper> requestHelperProvider,
            Provider<MovescountService> movescountServiceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockServiceProvider,
            Provider<Resources> resourcesProvider,
            Provider<Tweaker> tweakerProvider,
            Provider<ActivityHelper> activityHelperProvider) {
        return new MoveTagsEditorActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, resourcesProvider, tweakerProvider, activityHelperProvider);
    }

    @Override
    public void injectMembers(MoveTagsEditorActivity activity) {

        // A null activity fails with NullPointerException before any provider is called.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();
            // The three extra fields are assigned after the common five in the same order as
            // create's parameters; a throwing get() leaves earlier ones set.
            activity.resources = resourcesProvider.get();
            activity.tweaker = tweakerProvider.get();
            activity.activityHelper = activityHelperProvider.get();

        }
    }

    private MoveTagsEditorActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<Resources> resourcesProvider, Provider<Tweaker> tweakerProvider, Provider<ActivityHelper> activityHelperProvider) {

        // These checks only run when assertions are enabled; otherwise a null provider slips
        // through and fails when injectMembers calls it.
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
        assert (resourcesProvider != null);
        this.resourcesProvider = resourcesProvider;
        assert (tweakerProvider != null);
        this.tweakerProvider = tweakerProvider;
        assert (activityHelperProvider != null);
        this.activityHelperProvider = activityHelperProvider;
    }
}
