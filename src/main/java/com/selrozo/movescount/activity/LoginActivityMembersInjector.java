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

/**
 * Injects the shared screen fields into a LoginActivity, plus a CredentialStore, a SettingsStore
 * and two extra fields. The extra fields are filled from providers already used above.
 */
public final class LoginActivityMembersInjector implements MembersInjector<LoginActivity> {

    private final Provider<ProfileSync> storageProvider;

    private final Provider<RequestHelper> managerProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    private final Provider<CredentialStore> controllerProvider;

    private final Provider<SettingsStore> loginStorageProvider;

    /**
     * This is the only entry point; the constructor is private. Each argument's Provider type is
     * checked at compile time.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<LoginActivity> create(Provider<ProfileSync> storageProvider,
                                          Provider<RequestHelper> managerProvider,
                                          Provider<MovescountService> movescountServiceProvider,
                                          Provider<DeviceInfo> deviceInfoProvider,
                                          Provider<WakeLockService> wakeLockServiceProvider,
                                          Provider<CredentialStore> controllerProvider,
                                          Provider<SettingsStore> loginStorageProvider) {
        return new LoginActivityMembersInjector(storageProvider, managerProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, controllerProvider, loginStorageProvider);
    }

    @Override
    public void injectMembers(LoginActivity activity) {

        // Null is rejected before any provider is asked for a value.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            activity.storage = storageProvider.get();
            activity.manager = managerProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();
            // The CredentialStore goes to credentialStore and the SettingsStore to preferences.
            // Field names here differ from provider names.
            activity.credentialStore = controllerProvider.get();
            activity.preferences = loginStorageProvider.get();
            // These call managerProvider and storageProvider a second time. networkChecker and
            // profileSync get a separate get() result from manager and storage. Whether those are
            // the same instance depends on how each provider is scoped.
            activity.networkChecker = managerProvider.get();
            activity.profileSync = storageProvider.get();
        }
    }

    private LoginActivityMembersInjector(Provider<ProfileSync> storageProvider,
            Provider<RequestHelper> managerProvider,
            Provider<MovescountService> movescountServiceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockServiceProvider,
            Provider<CredentialStore> controllerProvider,
            Provider<SettingsStore> loginStorageProvider) {

        // Checked only when assertions are enabled. With them off, a null provider fails later, in
        // injectMembers.
        assert (storageProvider != null);
        this.storageProvider = storageProvider;
        assert (managerProvider != null);
        this.managerProvider = managerProvider;
        assert (movescountServiceProvider != null);
        this.movescountServiceProvider = movescountServiceProvider;
        assert (deviceInfoProvider != null);
        this.deviceInfoProvider = deviceInfoProvider;
        assert (wakeLockServiceProvider != null);
        this.wakeLockServiceProvider = wakeLockServiceProvider;
        assert (controllerProvider != null);
        this.controllerProvider = controllerProvider;
        assert (loginStorageProvider != null);
        this.loginStorageProvider = loginStorageProvider;
    }
}
