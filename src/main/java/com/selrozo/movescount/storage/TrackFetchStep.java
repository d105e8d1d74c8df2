/*
 * First optional fetchMove step, added only when TrackURI is non-empty. It ignores the incoming
 * move, requests the track from TrackURI with the "trackpoints" argument and lets TrackAttachStep
 * set it on the captured move.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.move.Move;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;

final class TrackFetchStep implements DonePipe<Move, Move, NetworkError, Void> {
    final MoveSyncer moveSyncer;
    final MoveData data;
    final Move move;

    TrackFetchStep(final MoveSyncer moveSyncer, final MoveData data, final Move move) {
        this.moveSyncer = moveSyncer;
        this.data = data;
        this.move = move;
    }

    @Override
    public final Promise<Move, NetworkError, Void> pipeDone(final Move data1) {
        return moveSyncer.requestHelper
                .request(moveSyncer.service.getMoveTrack(this.data.TrackURI, "trackpoints", true))
                .then(new TrackAttachStep(this));
    }
}
