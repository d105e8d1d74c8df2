/*
 * Sleeps one second on the calling thread and then posts the fragment's
 * watchScanner.startScanning() to the main looper, so run belongs on a worker thread; an interrupt
 * only cuts the wait short and the scan still starts.
 */
package com.selrozo.movescount.fragment;

import android.os.Handler;
import android.os.Looper;

public final class DelayedScanStart implements Runnable {
    final HRBeltSearchFragment fragment;

    public DelayedScanStart(HRBeltSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // nothing to do
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                fragment.watchScanner.startScanning();
            }
        });
    }
}
