/*
 * Subclass of QueueOperation that, on each lifecycle callback, builds a message made of the
 * concrete subclass name and the callback, then defers to the base class behaviour.
 */
package com.selrozo.movescount.util.workqueue;

/**
 * QueueOperation that builds state messages for the underlying QueueOperation.
 */
public abstract class LoggingQueueOperation<T> extends QueueOperation<T> {

    private final String TAG = LoggingQueueOperation.class.getSimpleName();
    /**
     * getClass() gives the runtime subclass, so messages name the concrete operation rather than
     * this class.
     */
    private final String name = this.getClass().getSimpleName();

    public LoggingQueueOperation() {
        super();
    }

    @Override
    protected void protectedRun() throws Throwable {
        // The base protectedRun is empty, so subclasses that call super.protectedRun() only get
        // this message step.
        new StringBuilder().append(name).append(".protectedRun()");
    }

    @Override
    protected void onCompleted(T result) {
        new StringBuilder().append(name).append(".onCompleted()");
        super.onCompleted(result);
    }

    @Override
    protected void onError(Throwable error) {
        // No error message is built once the operation is finished or about to stop, since the
        // base onError ignores the call then.
        if (getState() != QueueOperation.STATE_FINISHED && getState() != QueueOperation.STATE_STOP_PENDING) {
            String errorString = error != null ? error.toString() : "null";
            new StringBuilder().append(name).append(".onError(").append(errorString).append(")");
        }
        // The base call still runs in every state, because it drives the state change and the
        // deferred rejection.
        super.onError(error);
    }

    @Override
    protected void onStop() {
        new StringBuilder().append(name).append(".onStop()");
        super.onStop();
    }
}
