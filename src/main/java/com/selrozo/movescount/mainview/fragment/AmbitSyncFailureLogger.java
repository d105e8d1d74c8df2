/*
 * Error handler for the sync started by tapping the watch image: casts the emitted item to a
 * Throwable and writes it, with stack trace, to the Android error log.
 */
package com.selrozo.movescount.mainview.fragment;

final class AmbitSyncFailureLogger implements rx.functions.Action1 {
    final DeviceStatusFragment fragment;

    AmbitSyncFailureLogger(DeviceStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object o) {
        Throwable throwable = (Throwable) o;
        android.util.Log.e("AmbitSyncFailureLogger", "Sync failed: " + throwable.toString(), throwable);
    }
}
