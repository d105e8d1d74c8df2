/*
 * Holds one reference to each of five app-wide services, set once in the constructor and never
 * reassigned.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppboyHelper;
import com.selrozo.movescount.manager.DeviceServiceStarter;
import com.selrozo.movescount.sync.WatchSyncController;

public final class CoreServices {
    private final DeviceServiceStarter deviceServiceStarter;
    private final Analytics analytics;
    private final AppLogger appLogger;
    private final WatchSyncController watchSyncController;
    private final AppboyHelper appboyHelper;

    /**
     * Package-private, so instances come from code in this package, such as CoreServicesFactory;
     * arguments are stored as given, with no null checks.
     */
    CoreServices(DeviceServiceStarter deviceServiceStarter, Analytics analytics, AppLogger appLogger, WatchSyncController watchSyncController, AppboyHelper appboyHelper) {
        this.deviceServiceStarter = deviceServiceStarter;
        this.analytics = analytics;
        this.appLogger = appLogger;
        this.watchSyncController = watchSyncController;
        this.appboyHelper = appboyHelper;
    }
}
