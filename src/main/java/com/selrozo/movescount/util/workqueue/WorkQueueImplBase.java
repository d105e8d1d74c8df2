/*
 * Implements the promise and Single wrappers of WorkQueue on top of add. addPromise enqueues
 * immediately and returns the operation's promise; addSingle enqueues only on subscription,
 * forwards the outcome to the subscriber, and cancels an unfinished operation when the
 * subscription ends.
 */
package com.selrozo.movescount.util.workqueue;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Action0;

/**
 * WorkQueue base class that implements the method wrapper methods for converting QueueOperations
 * to promises or singles.
 */
public abstract class WorkQueueImplBase implements WorkQueue {

    @Override
    public <T> Promise<T, Throwable, Object> addPromise(QueueOperation<T> queueOperation) {
        // The promise is fetched before adding because a queue that runs operations inline may
        // have settled it by the time add returns; callbacks attached later still fire for a
        // settled promise.
        Promise<T, Throwable, Object> promise = queueOperation.toPromise();
        add(queueOperation);
        return promise;
    }

    @Override
    public <T> Single<T> addSingle(final QueueOperation<T> queueOperation) {
        // Nothing is enqueued until someone subscribes; subscribing again adds the same operation
        // again, whose run() then only releases the queue, while the settled promise still
        // delivers the first outcome.
        Single<T> single = Single.create(new Single.OnSubscribe<T>() {
            @Override
            public void call(final SingleSubscriber<? super T> singleSubscriber) {
                // Callbacks are attached before add, so a queue that runs the operation inline
                // still reports its result to this subscriber.
                queueOperation.toPromise().done(new DoneCallback<T>() {
                    @Override
                    public void onDone(T result) {
                        singleSubscriber.onSuccess(result);
                    }
                }).fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        singleSubscriber.onError(result);
                    }
                });
                WorkQueueImplBase.this.add(queueOperation);
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel the operation if it hasn't finished yet
                if (queueOperation.getState() != QueueOperation.STATE_FINISHED) {
                    // A waiting operation is marked finished and rejected at once; a running one
                    // goes through onError, which rejects it and stops it.
                    queueOperation.cancel();
                }
            }
        });
        return single;
    }
}
