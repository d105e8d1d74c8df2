package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

/**
 * Ends the batch of move storage change notifications opened by SyncStartPipe, whether the sync
 * succeeded or failed.
 */
final class SyncFinishCallback implements AlwaysCallback<Void,NetworkError> {
    final MoveSyncer moveSyncer;

    SyncFinishCallback(final MoveSyncer moveSyncer) {
        this.moveSyncer = moveSyncer;
    }

    @Override
    public final void onAlways(
            final Promise.State state,
            final Void resolved,
            final NetworkError rejected) {
        moveSyncer.moves.endTransaction();
    }
}
