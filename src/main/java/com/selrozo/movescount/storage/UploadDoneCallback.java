/*
 * Resolves the upload deferred with null once the conflict-resolution chain settles, on success or
 * failure, which completes the promise uploadMove returned.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class UploadDoneCallback implements AlwaysCallback<Void, NetworkError> {
    final UploadResultCallback callback;

    UploadDoneCallback(final UploadResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAlways(final Promise.State state, final Void result, final NetworkError rejected) {
        callback.result.resolve(null);
    }
}
