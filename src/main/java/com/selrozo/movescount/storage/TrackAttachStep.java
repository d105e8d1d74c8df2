/*
 * Sets the downloaded track on the move that fetchMove is building and returns that same move, so
 * the next fetch step receives it.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveTrack;
import com.selrozo.movescount.model.move.Move;

import org.jdeferred.DoneFilter;
import retrofit2.Response;

final class TrackAttachStep implements DoneFilter<Response<MoveTrack>, Move> {
    final TrackFetchStep step;

    TrackAttachStep(final TrackFetchStep step) {
        this.step = step;
    }

    @Override
    public final Move filterDone(final Response<MoveTrack> move) {
        step.move.setTrack(move.body());
        return step.move;
    }
}
