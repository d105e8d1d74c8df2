/*
 * Fills the dependency fields of a DramaActivity for Dagger. The create factory stores nine
 * providers. Each injectMembers call writes the five fields common to the activity injectors, then
 * the move repository, settings store, user profile and drama service fields, drawing a fresh
 * get() from each provider. No other state is kept between calls.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.DramaService;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import javax.inject.Provider;

public final class DramaInjector implements dagger.MembersInjector  {
    private final Provider<ProfileSync> profileSyncProvider;
    private final Provider<RequestHelper> requestHelperProvider;
    private final Provider<MovescountService> movescountServiceProvider;
    private final Provider<DeviceInfo> deviceInfoProvider;
    private final Provider<WakeLockService> wakeLockServiceProvider;
    private final Provider<MoveRepository> moveStorageProvider;
    private final Provider<SettingsStore> settingsStorageProvider;
    private final Provider<UserProfile> userProfileProvider;
    private final Provider<DramaService> dramaServiceProvider;

    /**
     * The cast accepts only DramaActivity. Null passes it and is caught by the explicit check, so
     * no field is half-written for a null target.
     */
    @Override
    public final void injectMembers(Object object)
    {
        DramaActivity dramaactivity = (DramaActivity)object;
        if (dramaactivity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            dramaactivity.storage = profileSyncProvider.get();
            dramaactivity.manager = requestHelperProvider.get();
            dramaactivity.movescountService = movescountServiceProvider.get();
            dramaactivity.deviceInfo = deviceInfoProvider.get();
            dramaactivity.wakeLockService = wakeLockServiceProvider.get();
            // storageRepository and storageManager receive a MoveRepository and a SettingsStore
            // from moveStorageProvider and settingsStorageProvider; the field names do not follow
            // the types.
            dramaactivity.storageRepository = moveStorageProvider.get();
            dramaactivity.storageManager = settingsStorageProvider.get();
            dramaactivity.userProfile = userProfileProvider.get();
            dramaactivity.dramaService = dramaServiceProvider.get();
            return;
        }
    }

    /**
     * The nine arguments map positionally to the fields. The asserts are active only when
     * assertions are enabled.
     */
    private DramaInjector(Provider<ProfileSync> provider, Provider<RequestHelper> provider1, Provider<MovescountService> provider2, Provider<DeviceInfo> provider3, Provider<WakeLockService> provider4, Provider<MoveRepository> provider5, Provider<SettingsStore> provider6, Provider<UserProfile> provider7, Provider<DramaService> provider8)
    {
        assert provider != null;
        profileSyncProvider = provider;
        assert provider1 != null;
        requestHelperProvider = provider1;
        assert provider2 != null;
        movescountServiceProvider = provider2;
        assert provider3 != null;
        deviceInfoProvider = provider3;
        assert provider4 != null;
        wakeLockServiceProvider = provider4;
        assert provider5 != null;
        moveStorageProvider = provider5;
        assert provider6 != null;
        settingsStorageProvider = provider6;
        assert provider7 != null;
        userProfileProvider = provider7;
        assert provider8 != null;
        dramaServiceProvider = provider8;
    }

    /**
     * This is the only public way to get an injector, since the constructor is private.
     */
    public static dagger.MembersInjector<DramaActivity> create(Provider<ProfileSync> provider, Provider<RequestHelper> provider1, Provider<MovescountService> provider2, Provider<DeviceInfo> provider3, Provider<WakeLockService> provider4, Provider<MoveRepository> provider5, Provider<SettingsStore> provider6, Provider<UserProfile> provider7, Provider<DramaService> provider8)
    {
        return new DramaInjector(provider, provider1, provider2, provider3, provider4, provider5, provider6, provider7, provider8);
    }

}
