package com.selrozo.movescount.util.workqueue;

/**
 * If a synchronous operation is enough, use this
 */
public abstract class SyncQueueOperation<T> extends QueueOperation<T> {

    @Override
    protected final void protectedRun() throws Throwable {
        T result = runSync();
        // Called while the state is still RUNNING_BUSY, so run() itself finishes the operation and
        // releases the queue. If runSync() throws, run() routes the error to onError().
        onCompleted(result);
    }

    /**
     * Returns the result of the sync operation
     * @return The result the operation completes with
     */
    protected abstract T runSync() throws Throwable;
}
