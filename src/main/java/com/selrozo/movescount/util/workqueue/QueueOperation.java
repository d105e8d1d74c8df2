package com.selrozo.movescount.util.workqueue;

import android.os.Handler;
import android.os.Looper;
import android.os.OperationCanceledException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * This class is used to encapsulate queue operations with a tag. The tag can be used
 * for cancelling. If a timeout is set, the operation is cancelled once it expires.
 *
 * There only is one mechanism that resolves the underlying publicDeferred once the operation
 * has run, namely internalDeferred, which is resolved through onError() or onCompleted().
 * If you invoke any of these two multiple times, the behaviour is undefined.
 *
 * The WorkQueueImpl will only continue once an operation has 1) completed or 2) triggered async
 * operations and resolved their state. If onError() or cancel methods have been invoked,
 * the WorkQueueImpl will continue once the operation has completed or errorred.
 * The error handler should release all resources, if necessary.
 */
public abstract class QueueOperation<T> implements Runnable {

    /**
     * Zero means no timeout. run() schedules one only for positive values, given in milliseconds.
     */
    private static final long DEFAULT_TIMEOUT_MS = 0;

    // <editor-fold desc="State transition">
    /*
        WAITING      -> RUNNING_BUSY, FINISHED
        RUNNING_BUSY -> RUNNING, STOP_PENDING
        RUNNING      -> FINISHED
        STOP_PENDING -> FINISHED
        FINISHED     -> -
    */
    public static final int STATE_FINISHED = 4;
    public static final int STATE_STOP_PENDING = 3;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_RUNNING_BUSY = 1;
    public static final int STATE_WAITING = 0;
    /**
     * The queue sets this before run(). releaseQueue() releases it at most once per setting.
     */
    private AtomicReference<Semaphore> queueBlockingSemaphore = new AtomicReference<>();

    private AtomicInteger state = new AtomicInteger(STATE_WAITING);

    @Override
    public final void run() {
        // Any state other than WAITING means the operation already finished, for example cancelled
        // while queued. The worker is still waiting on the semaphore, so release it here.
        if (!state.compareAndSet(STATE_WAITING, STATE_RUNNING_BUSY)) {
            releaseQueue();
            return;
        }

        // The timeout is read when run() starts, so calling setTimeout() later does not affect
        // this run. The cancel is posted to the main thread.
        if (timeout > 0) {
            timeoutHandler = new Handler(Looper.getMainLooper());
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancel(new TimeoutException("Queue operation timed out"));
                }
            }, timeout);
        }

        // A throw from protectedRun() is handled the same way as a call to onError().
        try {
            protectedRun();
        } catch (Throwable t) {
            onError(t);
        }

        // If state isn't RUNNING_BUSY, then state is STOP_PENDING.
        // Only time it is something else is if user has violated the contract,
        // and called onComplete/onError multiple times.
        if (!state.compareAndSet(STATE_RUNNING_BUSY, STATE_RUNNING) &&
                state.compareAndSet(STATE_STOP_PENDING, STATE_FINISHED)) {
            // Reached only on STOP_PENDING -> FINISHED. If the first compareAndSet succeeded
            // instead, the state is now RUNNING, and a later onCompleted() or onError() calls
            // onStop().
            onStop();
        }
    }

    public int getState() {
        return state.get();
    }

    public void cancel() {
        cancel(new OperationCanceledException("Queue operation cancelled"));
    }

    /**
     * Does nothing once FINISHED. Otherwise it goes through onError(), so the same state rules
     * apply, including rejecting a not-yet-run operation directly.
     */
    public void cancel(Throwable t) {
        if (state.get() != STATE_FINISHED) {
            onError(t);
        }
    }
    // </editor-fold>

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

	/**
	 * Invoked by the queue before this QueueOperation is run.
	 * @param semaphore The semaphore that is to be released, once the queue operation may continue
	 */
    public void setQueueBlockingSemaphore(Semaphore semaphore) {
        queueBlockingSemaphore.set(semaphore);
    }

    /**
     * Converts this operation to a promise. Note that this operation only tracks
     * and resolves the current publicDeferred. The implementor should ensure that
     * invocation of onError() or onCompleted() method of this implementing class
     * is compatible with the underlying Deferred object state.
     * @return Promise object encapsulating this Queue operation.
     */
    public Promise<T, Throwable, Object> toPromise() {
        return publicDeferred.promise();
    }

    // <editor-fold desc="Tag support for cancel notifications">
    private Object tag;

    /**
     * Sets an object as the tag for this QueueOperation.
     * @param tag Tag used for invoking cancel(Object), or null.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Fetches the tag of this QueueOperation.
     * @return Gets the tag of this QueueOperation.
     */
    public Object getTag() {
        return tag;
    }
    // </editor-fold>

    protected void protectedRun() throws Throwable {

    }

    // <editor-fold desc="Method invocation APIs">
    protected void onCompleted(T result) {

        if (state.compareAndSet(STATE_RUNNING_BUSY, STATE_STOP_PENDING)) {
            // run() finishes the operation and calls onStop(), which resolves publicDeferred.
            internalDeferred.resolve(result);
        } else if (state.compareAndSet(STATE_RUNNING, STATE_FINISHED)) {
            // This is triggered by an asynchronous callback thread
            internalDeferred.resolve(result);
            onStop();
        } else if (state.compareAndSet(STATE_WAITING, STATE_FINISHED)) {
            // The operation hasn't been run yet.
            // Resolve the publicDeferred, because the onStop() method never gets invoked.
            publicDeferred.resolve(result);
        }
    }

    /**
     * Completes the operation without a result.
     */
    protected void onCompleted() {
        onCompleted(null);
    }

    protected void onError(Throwable error) {
        if (state.compareAndSet(STATE_RUNNING_BUSY, STATE_STOP_PENDING)) {
            // run() finishes the operation and calls onStop(), which rejects publicDeferred.
            internalDeferred.reject(error);
        } else if (state.compareAndSet(STATE_RUNNING, STATE_FINISHED)) {
            // This is triggered by an asynchronous callback thread
            internalDeferred.reject(error);
            onStop();
        } else if (state.compareAndSet(STATE_WAITING, STATE_FINISHED)) {
            // The operation hasn't been run yet, e.g. it was cancelled while waiting.
            // Reject the deferred, because the onStop() method never gets invoked.
            publicDeferred.reject(error);
        }

    }

    /**
     * Called from the path that moved the state to FINISHED. internalDeferred is already settled
     * by then, so the callbacks below fire right away and pass the outcome on to publicDeferred.
     */
    protected void onStop() {
        releaseQueue();
        if (timeoutHandler != null) {
            // Drops the pending timeout so that it cannot fire after the operation has finished.
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        internalDeferred.done(new DoneCallback<T>() {
            @Override
            public void onDone(T result) {
                publicDeferred.resolve(result);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable t) {
                publicDeferred.reject(t);
            }
        });
    }

    protected void releaseQueue() {
        // getAndSet(null) keeps the semaphore from being released twice if run() and onStop() both
        // reach this point.
        Semaphore semaphore = queueBlockingSemaphore.getAndSet(null);
        if (semaphore != null) {
            semaphore.release();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Variables">

    private Handler timeoutHandler;

    private long timeout = DEFAULT_TIMEOUT_MS;

    // Resolved in onStop(), or directly if the operation finishes before it has been run.
    private final DeferredObject<T, Throwable, Object> publicDeferred = new DeferredObject<>();

    // Holds the result until onStop() passes it on to publicDeferred.
    private final DeferredObject<T, Throwable, Object> internalDeferred = new DeferredObject<>();

    // </editor-fold>
}
