/*
 * Fills nine fields of a LoginActivity from seven Dagger providers. These are the five common
 * service fields plus credentialStore, preferences, networkChecker and profileSync. The
 * constructor is private, so create builds the injector and the constructor stores the providers.
 * Each injectMembers call pulls values and assigns them in a fixed order. Two of the providers are
 * called twice per injection.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivityMembersInjector implements MembersInjector<LoginActivity> {

    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * Supplies the activity's credentialStore field.
     */
    private final Provider<CredentialStore> credentialStoreProvider;

    /**
     * Its value goes into the activity field named preferences, not a field named after
     * SettingsStore.
     */
    private final Provider<SettingsStore> settingsStoreProvider;

    /**
     * Takes seven providers in this order; CredentialStore comes before SettingsStore, as the
     * constructor expects.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<LoginActivity> create(Provider<ProfileSync> profileSyncProvider,
                                          Provider<RequestHelper> requestHelperProvider,
                                          Provider<MovescountService> movescountServiceProvider,
                                          Provider<DeviceInfo> deviceInfoProvider,
                                          Provider<WakeLockService> wakeLockServiceProvider,
                                          Provider<CredentialStore> credentialStoreProvider,
                                          Provider<SettingsStore> settingsStoreProvider) {
        return new LoginActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, credentialStoreProvider, settingsStoreProvider);
    }

    @Override
    public void injectMembers(LoginActivity activity) {

        // A null activity throws NullPointerException before any get() runs.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The first five assignments match the common injection; a get() that throws here
            // leaves the later login-specific fields unset.
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();
            activity.credentialStore = credentialStoreProvider.get();
            // settingsStoreProvider feeds the preferences field.
            activity.preferences = settingsStoreProvider.get();
            // These call requestHelperProvider and profileSyncProvider a second time. networkChecker and
            // profileSync get a separate get() result from manager and storage. Whether those are
            // the same instance depends on how each provider is scoped.
            activity.networkChecker = requestHelperProvider.get();
            activity.profileSync = profileSyncProvider.get();
        }
    }

    private LoginActivityMembersInjector(Provider<ProfileSync> profileSyncProvider,
            Provider<RequestHelper> requestHelperProvider,
            Provider<MovescountService> movescountServiceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockServiceProvider,
            Provider<CredentialStore> credentialStoreProvider,
            Provider<SettingsStore> settingsStoreProvider) {

        // The asserts only take effect with assertions enabled; otherwise a null provider is
        // stored and fails at its first get() in injectMembers.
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
        assert (credentialStoreProvider != null);
        this.credentialStoreProvider = credentialStoreProvider;
        assert (settingsStoreProvider != null);
        this.settingsStoreProvider = settingsStoreProvider;
    }
}
