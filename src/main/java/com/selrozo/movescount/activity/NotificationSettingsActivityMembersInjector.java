/*
 * Fills six fields of a NotificationSettingsActivity from Dagger providers: the five common
 * service fields plus notificationSettingsStorage. The constructor is private, so create builds
 * the injector, and the constructor just stores each provider. Each injectMembers call fetches a
 * value from every provider at that moment and assigns it to the activity. Injecting the same
 * activity again repeats every get() call.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.NotificationSettingsStorage;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationSettingsActivityMembersInjector implements MembersInjector<NotificationSettingsActivity> {

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * The one provider beyond the common five; its value goes to the activity's
     * notificationSettingsStorage field.
     */
    private final Provider<NotificationSettingsStorage> notificationSettingsStorageProvider;

    /**
     * Forwards the six providers to the private constructor, with the notification settings
     * provider last.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<NotificationSettingsActivity> create(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<NotificationSettingsStorage> notificationSettingsStorageProvider) {
        return new NotificationSettingsActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, notificationSettingsStorageProvider);
    }

    @Override
    public void injectMembers(NotificationSettingsActivity activity) {

        // A null activity is rejected with NullPointerException before any provider is invoked.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Assignments happen in order, so if one get() throws, the fields before it are
            // already set and those after it are not.
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();
            activity.notificationSettingsStorage = notificationSettingsStorageProvider.get();

        }
    }

    private NotificationSettingsActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<NotificationSettingsStorage> notificationSettingsStorageProvider) {

        // These asserts take effect only with assertions enabled; otherwise a null provider is
        // stored and fails at its first get().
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
        assert (notificationSettingsStorageProvider != null);
        this.notificationSettingsStorageProvider = notificationSettingsStorageProvider;
    }
}
