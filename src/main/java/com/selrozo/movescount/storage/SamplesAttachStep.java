/*
 * Sets the downloaded samples on the move that fetchMove is building and returns that same move,
 * so the following step or the caller receives it.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.move.Move;

import org.jdeferred.DoneFilter;
import retrofit2.Response;

final class SamplesAttachStep implements DoneFilter<Response<MoveSamples>, Move> {
    final SamplesFetchStep step;

    SamplesAttachStep(final SamplesFetchStep step) {
        this.step = step;
    }

    @Override
    public final Move filterDone(final Response<MoveSamples> move) {
        step.move.setSamples(move.body());
        return step.move;
    }
}
