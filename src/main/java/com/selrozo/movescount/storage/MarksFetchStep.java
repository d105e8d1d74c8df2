/*
 * Optional fetchMove step, added only when MarksURI is non-empty. It ignores the incoming move,
 * requests the marks from MarksURI and lets MarksAttachStep attach them to the captured move; a
 * failed request rejects the whole fetch.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.move.Move;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;

final class MarksFetchStep implements DonePipe<Move, Move, NetworkError, Void> {
    final MoveSyncer moveSyncer;
    final MoveData data;
    final Move move;

    MarksFetchStep(final MoveSyncer moveSyncer, final MoveData data, final Move move) {
        this.moveSyncer = moveSyncer;
        this.data = data;
        this.move = move;
    }

    @Override
    public final Promise<Move, NetworkError, Void> pipeDone(final Move move1) {
        return moveSyncer.requestHelper
                .request(moveSyncer.service.getMoveMarks(data.MarksURI))
                .then(new MarksAttachStep(this));
    }
}
