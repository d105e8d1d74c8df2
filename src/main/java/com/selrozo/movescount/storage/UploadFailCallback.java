/*
 * Reports a failed conflict resolution after a duplicate upload as a MoveUploadFailed event. It
 * leaves the upload deferred alone, since UploadDoneCallback resolves it.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.diagnostics.events.MoveUploadFailed;
import com.selrozo.movescount.manager.NetworkError;

import org.jdeferred.FailCallback;

final class UploadFailCallback implements FailCallback<NetworkError> {
    final UploadResultCallback callback;

    UploadFailCallback(final UploadResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFail(final NetworkError rejected) {
        new MoveUploadFailed(
                rejected,
                "Update after conflict failed").send();
    }
}
