/*
 * Adapter that draws a list of workout steps and lets the user duplicate or delete them from a
 * per-row dialog. getView inflates one of three row layouts by the step's type name. Ordinary
 * steps get their color, duration, target range and description text, and repeat-start rows get
 * their repeat count. The same list object is handed to the ArrayAdapter superclass and kept in
 * steps, so addStep, duplicateStep and deleteStep change it in place. Each of them then calls
 * notifyDataSetChanged to redraw and listener.onStepsChanged, so listener must be non-null before
 * any of them runs.
 */
package com.selrozo.movescount.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.model.MetricTypes.MetricType;
import com.selrozo.movescount.model.WorkoutStep;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.util.UnitConversion;
import com.selrozo.movescount.view.SelrozoTextView;
import com.selrozo.movescount.view.SelrozoTextViewSimple;

import java.util.List;

import org.joda.time.Period;

/**
 * List adapter for workout step list
 */
public final class WorkoutStepListAdapter extends ArrayAdapter {
    // CONTEXT
    private final Context context;

    // local formatter
    private final SelrozoFormatter formatter;

    // DATA
    public List<WorkoutStep> steps = null;

    // LISTENER
    public WorkoutStepChangeListener listener = null;

    /**
     * Constructs a new adapter for workout step list
     * @param context context
     * @param formatter formatter used for step values
     * @param steps list of steps to be shown initially
     * @param listener listener notified when the steps change
     */
    @SuppressWarnings("unchecked")
    public WorkoutStepListAdapter(Context context, SelrozoFormatter formatter, List<WorkoutStep> steps, WorkoutStepChangeListener listener) {
        // The resource id 0 is never used for layout because getView is overridden and inflates
        // its own layouts; passing steps means the superclass and this class share one list.
        super(context, 0, steps);
        this.context = context;
        this.formatter = formatter;
        this.steps = steps;
        this.listener = listener;
    }

    /**
     * Returns the step at the specified position
     *
     * @param position item position in the list
     * @return a workout step object
     */
    @Override
    public final Object getItem(int position) {
        // Routes the generic Adapter lookup through getStep so callers of getItem get the same
        // bounds check.
        return this.getStep(position);
    }

    /**
     * Returns specified workout step
     * @param position workout step index
     * @return a workout step object
     * */
    public final WorkoutStep getStep(int position) {

        // Only the upper bound is tested here; a negative position reaches List.get, which throws
        // its own IndexOutOfBoundsException.
        if( position >= this.getCount()) {
            throw new IndexOutOfBoundsException();
        } else {
            return this.steps.get(position);
        }
    }

    /**
     * Appends at the end of the shared list, redraws, then notifies; a null listener makes this
     * throw after the step has already been added.
     */
    public final void addStep(WorkoutStep step) {
        this.steps.add(step);
        this.notifyDataSetChanged();
        this.listener.onStepsChanged();
    }

    /**
     * Returns step count
     */
    @Override
    public final int getCount() {
        // Counts the steps field rather than the superclass's copy of the reference, so getCount,
        // getStep and getView all read the same list.
        return this.steps.size();
    }

    /**
     * Static helper that takes the adapter explicitly so the dialog callbacks can call it.
     * WorkoutStep(step) builds a new step object from the source, and it is inserted at position +
     * 1 so it sits right after the source: [A, B, C] with position 1 becomes [A, B, B', C].
     */
    static void duplicateStep(WorkoutStepListAdapter _this, int position) {
        final WorkoutStep step = _this.steps.get(position);
        final WorkoutStep duplicate = new WorkoutStep(step);

        // add duplicate step as a sibling of the source step (next after source step)
        _this.steps.add(position + 1, duplicate);
        _this.notifyDataSetChanged();

        _this.listener.onStepsChanged();
    }

    /**
     * For a repeat start, scans forward and removes the first repeatEnd after it, then removes the
     * start itself. Removing the later index first keeps position valid: [W, RS, X, RE, Y] at
     * position 1 becomes [W, RS, X, Y] and then [W, X, Y]. If no repeatEnd follows, only the start
     * is removed.
     */
    static void deleteStep(WorkoutStepListAdapter _this, int position) {
        WorkoutStep selectedStep = _this.steps.get(position);

        // in case of repeat start also remove the following repeat end
        if (selectedStep.type.typeName.equals("repeatStart")) {
            for (int i = position + 1; i < _this.steps.size(); i++) {

                if (_this.steps.get(i).type.typeName.equals("repeatEnd")) {
                    // found matching repeat end item. remove this as well.
                    _this.steps.remove(i);
                    break;
                }
            }
        }

        // remove source step
        _this.steps.remove(position);
        _this.notifyDataSetChanged();
        _this.listener.onStepsChanged();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a fresh row is inflated on every call, so a recycled row
        // built from a different one of the three layouts is never reused.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row;
        WorkoutStep step = this.steps.get(position);

        // step.type and its typeName must be non-null here, since both are dereferenced before any
        // null check.
        switch (step.type.typeName) {
            case "repeatStart":
                row = inflater.inflate(R.layout.workout_step_item_start_repeat, parent, false);
                break;

            case "repeatEnd":
                row = inflater.inflate(R.layout.workout_step_item_end_repeat, parent, false);
                break;

            default:
                row = inflater.inflate(R.layout.workout_step_item, parent, false);
                break;
        }

        // Repeat-end rows get no button and no content; they are returned exactly as inflated.
        if (!step.isRepeatEnd()) {

            ImageButton button = (ImageButton) row.findViewById(R.id.workout_step_item_button_context);
            button.setOnClickListener(null);

            if (step.isRepeatStart()) {
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        // The repeat-start dialog has only one option, so index 0 in the click
                        // handler means delete.
                        CharSequence[] options = { SelrozoApplication.getStringRes(R.string.workout_editor_button_delete) };
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // position was captured when this row was drawn; because every
                                // mutation calls notifyDataSetChanged, rows are rebuilt and
                                // recapture their current index.
                                switch (i) {

                                    case 0: // delete
                                        // delete selected repeat start and its end items from list
                                        WorkoutStepListAdapter.deleteStep(WorkoutStepListAdapter.this, position);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            } else {
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        CharSequence[] options;

                        // offer delete only when there is more than one workout step
                        if (WorkoutStepListAdapter.this.getCount() > 1) {
                            options = new CharSequence[]{
                                    SelrozoApplication.getStringRes(R.string.workout_editor_button_duplicate),
                                    SelrozoApplication.getStringRes(R.string.workout_editor_button_delete)
                            };
                        } else {
                            options = new CharSequence[]{
                                    SelrozoApplication.getStringRes(R.string.workout_editor_button_duplicate)
                            };
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // i indexes the options array built above, so 0 is duplicate and 1
                                // is delete. When only one step exists the array has a single
                                // entry, case 1 cannot be chosen and the last step cannot be
                                // removed. The count includes repeat marker rows.
                                switch (i) {

                                    case 0: // duplicate
                                        duplicateStep(WorkoutStepListAdapter.this, position);
                                        break;

                                    case 1: // delete
                                        deleteStep(WorkoutStepListAdapter.this, position);
                                        break;

                                    default:
                                        break;
                                } // switch(i)
                            } // onClick
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } // onClick
                }); // onClickListener
            }

            // A repeat start shows only its repeat count taken from type.value; when that is null
            // the layout's own text stays.
            if(step.isRepeatStart()) {
                SelrozoTextView repeatCount = (SelrozoTextView) row.findViewById(R.id.workout_step_item_repeat_count);

                if (step.type != null && step.type.value != null) {
                    repeatCount.setText(String.valueOf(step.type.value));
                }
            } else {
                // step color
                View color = row.findViewById(R.id.workout_step_item_color);
                color.setBackgroundColor(step.getStepColor());

                // step duration
                SelrozoTextView durationTextView = (SelrozoTextView) row.findViewById(R.id.workout_step_item_text_type);

                // The placeholder is shown in the secondary color when there is no duration, when
                // it is a lap, or when it has no value. The null check on duration comes first, so
                // durationName is only read on a non-null object.
                if (step.duration == null || step.duration.durationName.equals("lap") || step.duration.getValue() == null) {
                    durationTextView.setText(R.string.workout_editor_placeholder_duration);
                    durationTextView.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text_secondary));
                } else {
                    String period;

                    durationTextView.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text));

                    // A duration name not listed below leaves the freshly inflated layout text,
                    // now in the primary color.
                    switch (step.duration.durationName) {
                        case "time":
                            // The value is taken as whole seconds and multiplied by 1000 for the
                            // millisecond Period constructor: 90 becomes 90000 ms, a period of 1
                            // minute 30 seconds.
                            Period p = new Period(step.duration.getValue().intValue() * 1000);

                            FormattedValue item = this.formatter.format(MetricType.TIME, 8, p);

                            period = item.getValue();

                            durationTextView.setText(period);
                            break;

                        case "distance":
                            // The distance value is truncated to an int before formatting; value
                            // and unit are joined with one space.
                            FormattedValue distance = this.formatter.format(MetricType.DISTANCE,
                                    4, step.duration.getValue().intValue());

                            period = distance.getValue() + " " + distance.getUnit();
                            durationTextView.setText(period);
                            break;

                        case "energy":
                            // The value is run through UnitConversion.joulesToKilocalories and the
                            // int cast then truncates toward zero, so 2.9 becomes 2.
                            FormattedValue energy = this.formatter.format(MetricType.ENERGY,
                                    (Integer)null, (int)UnitConversion.joulesToKilocalories(step.duration.getValue().doubleValue()));

                            period = energy.getValue() + " " + energy.getUnit();
                            durationTextView.setText(period);
                            break;

                        // Both heart-rate duration kinds share this formatting, so the text does
                        // not show whether the limit is below or above; the value goes through
                        // hertzToBpm and is truncated to an int.
                        case "hr_below":
                        case "hr_above":
                            FormattedValue heartRate = this.formatter.format(MetricType.HEARTRATE,
                                    (Integer)null, (int)UnitConversion.hertzToBpm(step.duration.getValue().doubleValue()));

                            period = heartRate.getValue() + " " + heartRate.getUnit();
                            durationTextView.setText(period);
                            break;
                    } // switch (duration_name)
                } // durationTextView

                // step target
                SelrozoTextView targetTextView = (SelrozoTextView) row.findViewById(R.id.workout_step_item_text_target);
                SelrozoTextView unitTextView = (SelrozoTextView) row.findViewById(R.id.workout_step_item_text_target_unit);

                // set color to secondary & hide unit text view
                if (step.target == null || step.target.targetName == null ||
                        step.target.targetName.equals("none") || step.target.valueRange == null ||
                        step.target.valueRange.min == null || step.target.valueRange.max == null) {
                    // The target placeholder is used when the target, its name or either bound is
                    // missing, or the name is "none"; the unit view is emptied and hidden so no
                    // stale unit shows.
                    targetTextView.setText(SelrozoApplication.getStringRes(R.string.workout_editor_placeholder_target));
                    targetTextView.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text_secondary));
                    unitTextView.setText("");
                    unitTextView.setVisibility(View.GONE);
                } else {
                    FormattedValue min, max;
                    String target;
                    targetTextView.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text));
                    // The unit view is shown before the switch, so a target name not handled below
                    // keeps the layout's target text next to an empty visible unit view.
                    unitTextView.setVisibility(View.VISIBLE);

                    switch (step.target.targetName) {
                        case "speed":
                            // Both bounds are formatted separately, but only max's unit is
                            // displayed, on the assumption that both share one unit.
                            min = this.formatter.format(MetricType.SPEED,
                                    3, step.target.valueRange.min.floatValue());

                            max = this.formatter.format(MetricType.SPEED,
                                    3, step.target.valueRange.max.floatValue());

                            target = min.getValue() + " - " + max.getValue();

                            targetTextView.setText(target);
                            unitTextView.setText(max.getUnit());
                            break;

                        case "pace":
                            // Pace is shown from the reciprocal of each stored bound. For example,
                            // min 2.0 gives 0.5 and max 4.0 gives 0.25, so the text runs from the
                            // larger pace to the smaller. A bound of 0 gives Infinity in double
                            // arithmetic rather than an exception.
                            min = this.formatter.format(MetricType.AVG_PACE,
                                    (Integer)null, (float)(1.0 / step.target.valueRange.min.doubleValue()));

                            max = this.formatter.format(MetricType.AVG_PACE,
                                    (Integer)null, (float)(1.0 / step.target.valueRange.max.doubleValue()));

                            target = min.getValue() + " - " + max.getValue();

                            targetTextView.setText(target);
                            unitTextView.setText(max.getUnit());
                            break;

                        case "power":
                            target = step.target.valueRange.min.intValue() + " - " + step.target.valueRange.max.intValue();

                            targetTextView.setText(target);
                            unitTextView.setText(SelrozoApplication.getStringRes(R.string.unit_symbol_watt));
                            break;

                        case "cadence":
                            // Cadence bounds go through hertzToBpm and stay floats, unlike heart
                            // rate below, which is truncated to an int.
                            min = this.formatter.format(MetricType.CADENCE,
                                    (Integer)null, (float)UnitConversion.hertzToBpm(step.target.valueRange.min.doubleValue()));

                            max = this.formatter.format(MetricType.CADENCE,
                                    (Integer)null, (float)UnitConversion.hertzToBpm(step.target.valueRange.max.doubleValue()));

                            target = min.getValue() + " - " + max.getValue();
                            targetTextView.setText(target);
                            unitTextView.setText(max.getUnit());
                            break;

                        case "hr":
                            min = this.formatter.format(MetricType.HEARTRATE,
                                    (Integer)null, (int)UnitConversion.hertzToBpm(step.target.valueRange.min.doubleValue()));

                            max = this.formatter.format(MetricType.HEARTRATE,
                                    (Integer)null, (int)UnitConversion.hertzToBpm(step.target.valueRange.max.doubleValue()));

                            target = min.getValue() + " - " + max.getValue();
                            targetTextView.setText(target);
                            unitTextView.setText(max.getUnit());
                            break;
                    } // switch (target_name)
                } // targetTextView

                // step description text
                SelrozoTextViewSimple textTextView = (SelrozoTextViewSimple) row.findViewById(R.id.workout_step_item_text_description);

                // A null description shows the placeholder text in the secondary color; any
                // non-null text, even an empty one, is shown in the primary color.
                if(step.text != null) {
                    textTextView.setText(step.text);
                    textTextView.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text));
                } else {
                    textTextView.setText(SelrozoApplication.getStringRes(R.string.workout_editor_placeholder_text));
                    textTextView.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text_secondary));
                }
            } // !repeatstart
        } // !repeatend

        // Every branch returns the row it inflated; repeat-end rows come back with nothing filled
        // in.
        return row;
    } // getView

    /**
     * Listener for events fired from the adapter
     */
    public static interface WorkoutStepChangeListener {

        /**
         * Fired when workout steps have been changed
         */
        public void onStepsChanged();
    }
}
