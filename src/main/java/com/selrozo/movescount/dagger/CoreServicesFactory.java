package com.selrozo.movescount.dagger;

import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppboyHelper;
import com.selrozo.movescount.manager.DeviceServiceStarter;
import com.selrozo.movescount.sync.WatchSyncController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Nothing is cached here, so every get() builds a new CoreServices and calls each of the five
 * providers once.
 */
public final class CoreServicesFactory implements Factory<CoreServices> {
    private final Provider<DeviceServiceStarter> deviceManagerProvider;
    private final Provider<Analytics> activityStoreProvider;
    private final Provider<AppLogger> settingsProvider;
    private final Provider<WatchSyncController> sensorStoreProvider;
    private final Provider<AppboyHelper> deviceCacheProvider;

    @Override
    public final CoreServices get() {
        // Java evaluates arguments left to right, so providers run in constructor order; one that
        // throws stops creation before the later ones run.
        return new CoreServices(
                this.deviceManagerProvider.get(),
                this.activityStoreProvider.get(),
                this.settingsProvider.get(),
                this.sensorStoreProvider.get(),
                this.deviceCacheProvider.get());
    }

    private CoreServicesFactory(Provider<DeviceServiceStarter> deviceManagerProvider, Provider<Analytics> activityStoreProvider, Provider<AppLogger> settingsProvider, Provider<WatchSyncController> sensorStoreProvider, Provider<AppboyHelper> deviceCacheProvider) {
        // These asserts run only with assertions enabled; otherwise a null provider shows up as a
        // NullPointerException on the first get().
        assert deviceManagerProvider != null;
        this.deviceManagerProvider = deviceManagerProvider;
        assert activityStoreProvider != null;
        this.activityStoreProvider = activityStoreProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert sensorStoreProvider != null;
        this.sensorStoreProvider = sensorStoreProvider;
        assert deviceCacheProvider != null;
        this.deviceCacheProvider = deviceCacheProvider;
    }

    /**
     * The only way to obtain this factory, since the constructor is private.
     */
    public static Factory<CoreServices> create(Provider<DeviceServiceStarter> deviceManagerProvider, Provider<Analytics> activityStoreProvider, Provider<AppLogger> settingsProvider, Provider<WatchSyncController> sensorStoreProvider, Provider<AppboyHelper> deviceCacheProvider) {
        return new CoreServicesFactory(deviceManagerProvider, activityStoreProvider, settingsProvider, sensorStoreProvider, deviceCacheProvider);
    }
}
