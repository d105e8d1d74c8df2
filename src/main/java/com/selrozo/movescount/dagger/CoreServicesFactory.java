/*
 * Builds CoreServices bundles for injection. create() captures five providers, the constructor
 * asserts that each is non-null, and every get() calls each provider once and passes the results,
 * in constructor order, into a new CoreServices. Whether those results are shared or fresh depends
 * on how each provider is scoped, not on this class.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppboyHelper;
import com.selrozo.movescount.manager.DeviceServiceStarter;
import com.selrozo.movescount.sync.WatchSyncController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoreServicesFactory implements Factory<CoreServices> {
    private final Provider<DeviceServiceStarter> deviceManagerProvider;
    private final Provider<Analytics> analyticsProvider;
    private final Provider<AppLogger> appLoggerProvider;
    private final Provider<WatchSyncController> watchSyncControllerProvider;
    private final Provider<AppboyHelper> appboyHelperProvider;

    @Override
    public final CoreServices get() {
        // Unlike the other factories, there is no checkNotNull here, so a provider that returns
        // null yields a CoreServices holding that null.
        return new CoreServices(
                this.deviceManagerProvider.get(),
                this.analyticsProvider.get(),
                this.appLoggerProvider.get(),
                this.watchSyncControllerProvider.get(),
                this.appboyHelperProvider.get());
    }

    private CoreServicesFactory(Provider<DeviceServiceStarter> deviceManagerProvider, Provider<Analytics> analyticsProvider, Provider<AppLogger> appLoggerProvider, Provider<WatchSyncController> watchSyncControllerProvider, Provider<AppboyHelper> appboyHelperProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider is
        // accepted here and first fails with a NullPointerException inside get().
        assert deviceManagerProvider != null;
        this.deviceManagerProvider = deviceManagerProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert appLoggerProvider != null;
        this.appLoggerProvider = appLoggerProvider;
        assert watchSyncControllerProvider != null;
        this.watchSyncControllerProvider = watchSyncControllerProvider;
        assert appboyHelperProvider != null;
        this.appboyHelperProvider = appboyHelperProvider;
    }

    /**
     * Static entry point, since the constructor is private.
     */
    public static Factory<CoreServices> create(Provider<DeviceServiceStarter> deviceManagerProvider, Provider<Analytics> analyticsProvider, Provider<AppLogger> appLoggerProvider, Provider<WatchSyncController> watchSyncControllerProvider, Provider<AppboyHelper> appboyHelperProvider) {
        return new CoreServicesFactory(deviceManagerProvider, analyticsProvider, appLoggerProvider, watchSyncControllerProvider, appboyHelperProvider);
    }
}
