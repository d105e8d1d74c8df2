package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.move.Move;

import java.util.List;

import org.jdeferred.DoneFilter;

/**
 * Stores the raw marks list on the header unchanged and returns the same move.
 */
final class MarksAttachStep implements DoneFilter<RestCalls.DeferredResult<List, NetworkError>, Move> {
    final MarksFetchStep step;

    MarksAttachStep(final MarksFetchStep step) {
        this.step = step;
    }

    @Override
    public final Move filterDone(final RestCalls.DeferredResult<List, NetworkError> move) {
        step.move.getHeader().Marks = move.data;
        return step.move;
    }
}
