package com.selrozo.movescount.util.workqueue;

import org.jdeferred.Promise;

import rx.Single;

/**
 * A serial work queue of the application that is used for executing sync and async operations
 * in serial manner.
 */
public interface WorkQueue {

    // <editor-fold desc="Convenience wrapper methods">
    <T> Promise<T, Throwable, Object> addPromise(QueueOperation<T> queueOperation);

    /**
     * Adds the QueueOperation to this work queue. When the subscription to a single is
     * unsubscribed (e.g. by scope), then the cancel() method of QueueOperation is invoked.
     * @param queueOperation QueueOperation that is to be converted to a single.
     * @return A Single that, if unsubscribed, cancels the operation
     */
    <T> Single<T> addSingle(QueueOperation<T> queueOperation);
    // </editor-fold>

    // <editor-fold desc="Inherited methods and fields">
    void add(QueueOperation queueOperation);

    /**
     * Places the operation ahead of those already waiting, so it runs right after the current one.
     */
    void addFirst(QueueOperation queueOperation);

    /**
     * Cancels the QueueOperation represented by given tag and all other operations
     * that match the same cancellation tag.
     */
    void cancel(Object tag);

    /**
     * After this call, WorkQueueImpl rejects add() and addFirst() with IllegalStateException.
     */
    void onDestroy();
    // </editor-fold>
}
