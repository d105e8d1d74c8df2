package com.selrozo.movescount.dagger;

import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppboyHelper;
import com.selrozo.movescount.manager.DeviceServiceStarter;
import com.selrozo.movescount.sync.WatchSyncController;

/**
 * Holds five objects created together through getCoreServices. The package-private constructor
 * leaves creation to CoreServicesFactory in this package.
 */
public final class CoreServices {
    private final DeviceServiceStarter deviceManager;
    private final Analytics activityStore;
    private final AppLogger settings;
    private final WatchSyncController sensorStore;
    private final AppboyHelper deviceCache;

    CoreServices(DeviceServiceStarter deviceManager, Analytics activityStore, AppLogger settings, WatchSyncController sensorStore, AppboyHelper deviceCache) {
        this.deviceManager = deviceManager;
        this.activityStore = activityStore;
        this.settings = settings;
        this.sensorStore = sensorStore;
        this.deviceCache = deviceCache;
    }
}
