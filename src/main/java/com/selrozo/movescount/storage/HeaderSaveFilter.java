/*
 * Stores a move fetched in full for a changed remote header through saveStored. It then returns an
 * already-resolved Void promise so the next header in SyncHeadersPipe's chain can start; a failed
 * fetch never reaches it.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.move.Move;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

final class HeaderSaveFilter implements DonePipe<Move,Void,NetworkError,Void> {
    final HeaderSyncPipe step;

    HeaderSaveFilter(final HeaderSyncPipe step) {
        this.step = step;
    }

    @Override
    public final Promise<Void,NetworkError,Void> pipeDone(
            final Move move) {
        step.pipe.moveSyncer.moves.saveStored(move);
        return new DeferredObject<Void,NetworkError,Void>().resolve(null);
    }
}
