/*
 * Last optional fetchMove step, added only when MediaResourcesURI is non-empty. It ignores the
 * incoming move, requests the media resource list and hands it to MediaSaveStep, which stores it
 * against the captured move.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.move.Move;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;

final class MediaFetchStep implements DonePipe<Move, Move, NetworkError, Void> {
    final MoveSyncer moveSyncer;
    final MoveData data;
    final Move move;

    MediaFetchStep(final MoveSyncer moveSyncer, final MoveData data, final Move move) {
        this.moveSyncer = moveSyncer;
        this.data = data;
        this.move = move;
    }

    @Override
    public final Promise<Move, NetworkError, Void> pipeDone(final Move move1) {
        return moveSyncer.requestHelper
                .request(moveSyncer.service.getMoveMedia(data.MediaResourcesURI))
                .then(new MediaSaveStep(this));
    }
}
