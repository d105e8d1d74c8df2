/*
 * Positive-button handler for the repeat-count picker: on OK it copies the picker's chosen value
 * into the repeat-start step's type value, then refreshes the fragment's step list and redraws the
 * workout graph.
 */
package com.selrozo.movescount.fragment;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.selrozo.movescount.model.WorkoutStep;

final class RepeatPickerOkListener implements DialogInterface.OnClickListener {
    final WorkoutEditFragment fragment;
    final WorkoutStep step;
    final NumberPicker picker;

    RepeatPickerOkListener(WorkoutEditFragment fragment, WorkoutStep step, NumberPicker picker) {
        this.fragment = fragment;
        this.step = step;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // getValue returns the count itself, from 2 to 99, not an index into the displayed labels.
        step.type.value = picker.getValue();
        fragment.stepsAdapter.notifyDataSetChanged();

        fragment.updateGraph();
    }
}
