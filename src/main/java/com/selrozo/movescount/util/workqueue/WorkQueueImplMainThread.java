package com.selrozo.movescount.util.workqueue;

import android.os.Handler;
import android.os.Looper;

/**
 * WorkQueue implementation that runs the QueueOperation instances on the main thread.
 */
public class WorkQueueImplMainThread extends WorkQueueImpl {

    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void runOperation(QueueOperation op) {
        // The worker thread still waits on the semaphore, so operations stay serial even though
        // they run on the main thread.
        mainThreadHandler.post(op);
    }
}
