/*
 * Turns a failed upload inside conflict resolution into a promise already resolved with null.
 * ConflictResolvePipe's chain then completes as a success and the error is not passed on.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;

import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

final class ConflictFailPipe implements FailPipe<NetworkError,Void,NetworkError,Void> {
    final ConflictResolvePipe pipe;

    ConflictFailPipe(final ConflictResolvePipe pipe) {
        this.pipe = pipe;
    }

    @Override
    public final Promise<Void,NetworkError,Void> pipeFail(
            final NetworkError networkError) {
        return new DeferredObject<Void,NetworkError,Void>().resolve(null);
    }
}
