package com.selrozo.movescount.util.workqueue;

/**
 * WorkQueue that runs all operations synchronously on the calling thread.
 */
public class WorkQueueImplSync extends WorkQueueImplBase {

    /**
     * Runs on the caller's thread before returning. No semaphore is ever set, so releaseQueue()
     * does nothing here.
     */
    public void add(QueueOperation queueOperation) {
        queueOperation.run();
    }

    @Override
    public void addFirst(QueueOperation queueOperation) {
        queueOperation.run();
    }

    @Override
    public void cancel(Object tag) {
        // Nothing to do, operations run synchronously
    }

    @Override
    public void onDestroy() {
        // Nothing to do, operations run synchronously
    }
}
