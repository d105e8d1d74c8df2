/*
 * Finishes a remote move deletion for MoveSyncPipe, resolving the promise that MoveSyncPipe
 * returned once the delete request settles.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import retrofit2.Response;

final class MoveDeleteCallback implements AlwaysCallback<Response<Void>,NetworkError> {
    final MoveSyncer moveSyncer;
    final MoveStorage.MoveRecord record;
    /**
     * Deferred created by MoveSyncPipe. Each path here resolves it exactly once, so the sync chain
     * always moves on.
     */
    final Deferred<Void,NetworkError,Void> result;

    MoveDeleteCallback(final MoveSyncer moveSyncer,
                       final MoveStorage.MoveRecord record,
                       final Deferred<Void, NetworkError, Void> result) {
        this.moveSyncer = moveSyncer;
        this.record = record;
        this.result = result;
    }

    @Override
    public final void onAlways(
            final Promise.State state,
            final Response<Void> resolved,
            final NetworkError rejected) {
        // A failed delete still resolves with null, so one failure does not stop the sync chain;
        // the local header is kept as it is.
        if (state == Promise.State.REJECTED) {
            new StringBuilder("Deleting move failed: ").append(rejected.statusCode);
            new StringBuilder("Response: ").append(rejected.responseMessage);
            result.resolve(null);
            return;
        }
        // The local header is removed only when the delete request succeeded. The lookup is by remote
        // id, and no match is ignored.
        moveSyncer.removeHeader(moveSyncer.moves.getHeaderByRemoteId(
                record.getHeader().MoveID));
        result.resolve(null);
    }
}
