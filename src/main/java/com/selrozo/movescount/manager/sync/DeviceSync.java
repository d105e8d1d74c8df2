package com.selrozo.movescount.manager.sync;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.WatchDevice;

import org.jdeferred.Promise;

/**
 * Progress arrives as SyncProgress and failures arrive as Throwable.
 */
public interface DeviceSync {
    /**
     * Sync a given device with the watch.
     *
     * @param device The device descriptor.
     * @return A promise that can be used to get the progress updates and also result value when sync is
     * complete.
     */
    Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> sync(
            WatchDevice device);
}
