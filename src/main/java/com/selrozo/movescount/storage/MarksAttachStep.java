/*
 * Puts the downloaded mark list onto the header of the move that fetchMove is building. It returns
 * that same move, so the next fetch step receives it.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveMark;
import com.selrozo.movescount.model.move.Move;

import java.util.List;

import org.jdeferred.DoneFilter;
import retrofit2.Response;

final class MarksAttachStep implements DoneFilter<Response<List<MoveMark>>, Move> {
    final MarksFetchStep step;

    MarksAttachStep(final MarksFetchStep step) {
        this.step = step;
    }

    @Override
    public final Move filterDone(final Response<List<MoveMark>> move) {
        step.move.getHeader().Marks = move.body();
        return step.move;
    }
}
