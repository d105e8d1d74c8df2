package com.selrozo.movescount.manager.sync;

/**
 * Holds the log book operation reference and the device sync manager reference side by side.
 */
public final class SyncHolder {
    public final b.a_2<LogBookSyncOperation> devicesRef;
    public final b.a_2<DeviceSyncManager> settingsRef;

    public SyncHolder(b.a_2<LogBookSyncOperation> devices, b.a_2<DeviceSyncManager> settings) {
        this.devicesRef = devices;
        this.settingsRef = settings;
    }
}
