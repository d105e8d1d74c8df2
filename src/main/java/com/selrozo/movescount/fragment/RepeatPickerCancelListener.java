/*
 * Negative-button handler for the repeat-count picker; it does nothing, so cancelling leaves the
 * step's repeat count as it was.
 */
package com.selrozo.movescount.fragment;

import android.content.DialogInterface;

final class RepeatPickerCancelListener implements DialogInterface.OnClickListener {
    final WorkoutEditFragment fragment;

    RepeatPickerCancelListener(WorkoutEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
