/*
 * Error handler for the watch connect call in TrainerWatchStatusFragment.onResume. It casts the
 * emitted value to a Throwable and builds a failure message from its text.
 */
package com.selrozo.movescount.mainview.fragment;

import rx.functions.Action1;

final class ConnectFailureLogger implements Action1 {
    final TrainerWatchStatusFragment outer;

    ConnectFailureLogger(TrainerWatchStatusFragment trainerWatchStatusFragment) {
        outer = trainerWatchStatusFragment;
    }

    @Override
    public final void call(Object obj) {
        Throwable throwable = (Throwable)obj;
        (new StringBuilder("Connecting watch failed: "))
                .append(throwable.toString());
    }
}
