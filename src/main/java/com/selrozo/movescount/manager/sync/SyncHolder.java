/*
 * Holds dagger.Lazy references to the logbook and device sync operations, so neither is built
 * until get() is first called on it.
 */
package com.selrozo.movescount.manager.sync;

public final class SyncHolder {
    public final dagger.Lazy<LogBookSyncOperation> devicesRef;
    public final dagger.Lazy<DeviceSyncManager> settingsRef;

    public SyncHolder(dagger.Lazy<LogBookSyncOperation> devices, dagger.Lazy<DeviceSyncManager> settings) {
        this.devicesRef = devices;
        this.settingsRef = settings;
    }
}
