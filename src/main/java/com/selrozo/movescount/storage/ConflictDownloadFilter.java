/*
 * Saves the move downloaded when the remote copy wins a conflict through saveStored, then yields
 * null so ConflictResolvePipe's chain resolves with Void.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.model.move.Move;

import org.jdeferred.DoneFilter;

final class ConflictDownloadFilter implements DoneFilter<Move,Void> {
    final ConflictResolvePipe pipe;

    ConflictDownloadFilter(final ConflictResolvePipe pipe) {
        this.pipe = pipe;
    }

    @Override
    public final Void filterDone(final Move move) {
        pipe.moveSyncer.moves.saveStored(move);
        return null;
    }
}
