/*
 * Fills the dependency fields of an AmbitSportModesActivity for Dagger. The create factory stores
 * eight providers. Each injectMembers call writes the five fields common to the activity injectors
 * first, then syncManager, watchList and settingsStore, and last backendManager, using the same
 * request helper provider as manager. The injector holds no state beyond its providers, so one
 * instance can inject any number of activities.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import javax.inject.Provider;

public final class AmbitSportModesInjector implements dagger.MembersInjector  {
    private final Provider<ProfileSync> profileSyncProvider;
    private final Provider<RequestHelper> requestHelperProvider;
    private final Provider<MovescountService> movescountServiceProvider;
    private final Provider<DeviceInfo> deviceInfoProvider;
    private final Provider<WakeLockService> wakeLockServiceProvider;
    private final Provider<SyncManager> syncManagerProvider;
    private final Provider<WatchList> watchListProvider;
    private final Provider<SettingsStore> settingsStorageProvider;

    /**
     * The parameter is Object because the interface is used raw. A wrong type fails at the cast
     * with ClassCastException, and null passes the cast and is rejected by the check below.
     */
    @Override
    public final void injectMembers(Object object)
    {
        AmbitSportModesActivity ambitsportmodesactivity = (AmbitSportModesActivity)object;
        if (ambitsportmodesactivity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            // These first five assignments match the other activity injectors; the four after them
            // are specific to this activity.
            ambitsportmodesactivity.storage = profileSyncProvider.get();
            ambitsportmodesactivity.manager = requestHelperProvider.get();
            ambitsportmodesactivity.movescountService = movescountServiceProvider.get();
            ambitsportmodesactivity.deviceInfo = deviceInfoProvider.get();
            ambitsportmodesactivity.wakeLockService = wakeLockServiceProvider.get();
            ambitsportmodesactivity.syncManager = syncManagerProvider.get();
            ambitsportmodesactivity.watchList = watchListProvider.get();
            // settingsStore is filled from the field named settingsStorageProvider, which holds a
            // Provider<SettingsStore>.
            ambitsportmodesactivity.settingsStore = settingsStorageProvider.get();
            // manager and backendManager both come from requestHelperProvider through separate get()
            // calls. Whether they share one instance depends on that provider's scope.
            ambitsportmodesactivity.backendManager = requestHelperProvider.get();
            return;
        }
    }

    /**
     * Each assert guards one provider only when assertions are enabled. The order of the eight
     * arguments fixes which provider feeds which field.
     */
    private AmbitSportModesInjector(Provider<ProfileSync> provider, Provider<RequestHelper> provider1, Provider<MovescountService> provider2, Provider<DeviceInfo> provider3, Provider<WakeLockService> provider4, Provider<SyncManager> provider5, Provider<WatchList> provider6, Provider<SettingsStore> provider7)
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
        syncManagerProvider = provider5;
        assert provider6 != null;
        watchListProvider = provider6;
        assert provider7 != null;
        settingsStorageProvider = provider7;
    }

    /**
     * The private constructor makes this the only entry point; it forwards the eight providers
     * unchanged.
     */
    public static dagger.MembersInjector<AmbitSportModesActivity> create(Provider<ProfileSync> provider, Provider<RequestHelper> provider1, Provider<MovescountService> provider2, Provider<DeviceInfo> provider3, Provider<WakeLockService> provider4, Provider<SyncManager> provider5, Provider<WatchList> provider6, Provider<SettingsStore> provider7)
    {
        return new AmbitSportModesInjector(provider, provider1, provider2, provider3, provider4, provider5, provider6, provider7);
    }
}
