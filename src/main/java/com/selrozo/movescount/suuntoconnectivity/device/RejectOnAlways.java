/*
 * Always callback that rejects the stored promise with the stored error, however the awaited
 * operation ended. FailRecovery uses it so a connect failure reports its cause even if the cleanup
 * close fails.
 */
package com.selrozo.movescount.suuntoconnectivity.device;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

final class RejectOnAlways implements AlwaysCallback<Void, Throwable> {
    final FailRecovery outer;
    final Throwable reject;
    final DeferredObject promise;

    RejectOnAlways(FailRecovery outer, DeferredObject promise, Throwable reject) {
        this.outer = outer;
        this.promise = promise;
        this.reject = reject;
    }

    @Override
    public void onAlways(Promise.State state, Void rqResolve, Throwable rqReject) {
        promise.reject(reject);
    }
}
