/*
 * Queue operation that holds the work queue for a given number of milliseconds and then completes
 * with no result.
 */
package com.selrozo.movescount.util.workqueue;

import android.os.Handler;
import android.os.Looper;

/**
 * Queue operation that completes after the given delay.
 */
public class QueueOperationDelay extends QueueOperation<Void> {

    private final long delayMs;

    public QueueOperationDelay(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    protected void protectedRun() throws Throwable {
        super.protectedRun();
        // protectedRun returns right away, so run() moves the state to RUNNING and the queue stays
        // blocked until the posted callback completes the operation.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // This arrives after run() has returned, taking the RUNNING to FINISHED path,
                // which calls onStop and releases the queue; if the operation was cancelled first,
                // the state is already FINISHED and this call changes nothing.
                onCompleted();
            }
        }, delayMs);
    }
}
