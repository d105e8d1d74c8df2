/*
 * Turns a list of changed remote headers into one promise chain that applies them one after
 * another through HeaderSyncPipe, then updates the sync bookkeeping.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveHeader;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import retrofit2.Response;

final class SyncHeadersPipe implements DonePipe<Response<List<MoveHeader>>,Void,NetworkError,Void> {
    final MoveSyncer moveSyncer;

    SyncHeadersPipe(final MoveSyncer moveSyncer) {
        this.moveSyncer = moveSyncer;
    }

    @Override
    public final Promise<Void,NetworkError,Void> pipeDone(
            final Response<List<MoveHeader>> result) {
        final List<MoveHeader> headers = result.body();
        String.format("syncMoveHeaders success, changed count = %d", headers.size());
        // The chain starts from an already-resolved promise, so the first header step runs at once
        // and each later step waits for the one before it. A failed fetch rejects the chain and
        // skips the remaining headers and callbacks.
        final Deferred<Void,NetworkError,Void> deferred = new DeferredObject<>();
        Promise<Void,NetworkError,Void> progress = deferred.promise();
        deferred.resolve(null);
        for (final MoveHeader header : headers) {
            progress = progress.then(new HeaderSyncPipe(this, header));
        }
        // An empty list leaves moveHeadersTimestamp unchanged, so the next request uses the same
        // modified-since value.
        if (!headers.isEmpty()) {
            progress = progress.then(new SyncDateCallback(this, result));
        }

        // First time sync is marked done only after all headers were synced
        if (!moveSyncer.settings.firstTimeSyncDone.get()) {
            progress = progress.then(new SyncFlagCallback(this));
        }
        return progress;
    }
}
