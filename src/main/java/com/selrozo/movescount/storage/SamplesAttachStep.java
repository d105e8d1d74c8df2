package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.move.Move;

import org.jdeferred.DoneFilter;

/**
 * Sets the samples on the shared move and returns that same instance for the next step.
 */
final class SamplesAttachStep implements DoneFilter<RestCalls.DeferredResult<MoveSamples, NetworkError>, Move> {
    final SamplesFetchStep step;

    SamplesAttachStep(final SamplesFetchStep step) {
        this.step = step;
    }

    @Override
    public final Move filterDone(final RestCalls.DeferredResult<MoveSamples, NetworkError> move) {
        step.move.setSamples(move.data);
        return step.move;
    }
}
