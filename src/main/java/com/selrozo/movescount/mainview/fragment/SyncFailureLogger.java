/*
 * Error handler for the sync started on resume: casts the emitted item to a Throwable and writes
 * its text and stack trace to the Android error log.
 */
package com.selrozo.movescount.mainview.fragment;

final class SyncFailureLogger implements rx.functions.Action1 {
    final DeviceStatusFragment fragment;

    SyncFailureLogger(DeviceStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void call(Object o) {
        Throwable throwable = (Throwable) o;
        android.util.Log.e("SyncFailureLogger", "Sync failed: " + throwable.toString(), throwable);
    }
}
