/*
 * Backs a three-page editor for one workout step: page 0 picks the step type, a duration kind and
 * a duration amount, page 1 picks a target kind with a min and a max value, and page 2 holds free
 * text. Every picker writes straight into the WorkoutStep passed to the constructor, so the caller
 * sees edits without any save call. Kind pickers post a deferred Runnable, tracked in
 * pickerCallbacks, that rebuilds the dependent amount pickers through updateDurationPicker or
 * updateTargetPickers; these call applyDurationIndex or applyTargetRange to turn a chosen index
 * into the stored value. Per-metric index fields remember the last chosen position, so a duration
 * kind switched away and back shows its earlier choice. The rebuild methods read page1View and
 * page2View, so they work only after instantiateItem has built the matching page.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.model.MetricTypes.MetricType;
import com.selrozo.movescount.model.WorkoutStep;
import com.selrozo.movescount.model.WorkoutStepDuration;
import com.selrozo.movescount.model.WorkoutStepTarget;
import com.selrozo.movescount.model.WorkoutStepType;
import com.selrozo.movescount.model.WorkoutStepValueRange;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.util.UnitConversion;
import com.selrozo.movescount.view.SelrozoTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.Period;

/**
 * Keeps only the last inflated view for each page; a second instantiateItem for the same position
 * replaces page1View, page2View or textEdit.
 */
public final class WorkoutStepPagerAdapter extends PagerAdapter {
    private final Context context;
    private final SelrozoFormatter formatter;
    /**
     * Edited in place and never replaced; all pickers and the text watcher write to this object,
     * so it is shared with whoever passed it in.
     */
    final WorkoutStep step;

    /**
     * Set by instantiateItem; the duration and target rebuild methods look up their pickers
     * through these views, so the page must be inflated first.
     */
    private View page1View;
    private View page2View;
    /**
     * The text watcher reads this field rather than its Editable argument, so it reflects the most
     * recently inflated text page.
     */
    private EditText textEdit;

    /** Contains values of were user has finally set pickers. */
    private int timeIndex = 0;
    /**
     * Each index starts at 0, the first entry of its list, and changes only on a match against the
     * step's stored value or on a user choice; hr_below and hr_above keep separate indices over
     * the same list.
     */
    private int distanceIndex = 0;
    private int energyIndex = 0;
    private int hrAboveIndex = 0;
    private int hrBelowIndex = 0;
    private int speedMinIndex = 0;
    private int speedMaxIndex = 0;
    private int paceMinIndex = 0;
    private int paceMaxIndex = 0;
    private int cadenceMinIndex = 0;
    private int cadenceMaxIndex = 0;
    private int powerMinIndex = 0;
    private int powerMaxIndex = 0;
    private int hrMinIndex = 0;
    private int hrMaxIndex = 0;

    /** Lists of values shown in number pickers. */
    private final ArrayList<Integer> timeValues;
    /**
     * Filled once in the constructor; list order defines what each picker index means, and the
     * apply methods turn an index back into a stored value by reading the same list.
     */
    private final ArrayList<Integer> distanceValues;
    private final ArrayList<Integer> hrDurationValues;
    private final ArrayList<Integer> energyValues;
    private final ArrayList<Double> speedValues;
    private final ArrayList<Double> paceValues;
    private final ArrayList<Integer> cadenceValues;
    private final ArrayList<Integer> powerValues;
    private final ArrayList<Integer> hrTargetValues;

    /** Associate a Runnable callback with each NumberPicker. */
    final Map<NumberPicker, Runnable> pickerCallbacks;

    /**
     * A step without a target gets a "none" target with an empty range, so the target page can
     * read targetName and valueRange without null checks.
     */
    public WorkoutStepPagerAdapter(Context context, SelrozoFormatter formatter, WorkoutStep step) {
        this.context = context;
        this.formatter = formatter;
        this.step = step;

        if (this.step.target == null) {
            this.step.target = new WorkoutStepTarget();
            this.step.target.targetName = "none";
            this.step.target.valueRange = new WorkoutStepValueRange();
        }

        timeValues = WorkoutStepDuration.getTimeValues();
        distanceValues = WorkoutStepDuration.getDistanceValues();
        hrDurationValues = WorkoutStepDuration.getHRValues();
        energyValues = WorkoutStepDuration.getEnergyValues();

        // Speed and pace lists follow the formatter's unit system as it is now; they are not
        // rebuilt if that setting changes later.
        speedValues = WorkoutStepTarget.getSpeedValues(this.formatter.isMetric());
        paceValues = WorkoutStepTarget.getPaceValues(this.formatter.isMetric());
        cadenceValues = WorkoutStepTarget.getCadenceValues();
        powerValues = WorkoutStepTarget.getPowerValues();
        hrTargetValues = WorkoutStepTarget.getHRValues();

        // Maps each kind picker to its one pending deferred update, so a new change can cancel the
        // one still queued and destroyItem can cancel them all.
        pickerCallbacks = new HashMap<NumberPicker, Runnable>();
    }

    /**
     * Fixed page count: type and duration, target, then text.
     */
    @Override
    public final int getCount() {
        return 3;
    }

    /**
     * instantiateItem returns the page view itself as its key object, so an identity check is
     * enough.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates the requested page with attachToRoot false, wires its pickers or text watcher to
     * the step, adds it to the container itself and returns the view as the page key. Any position
     * other than 0 or 1 yields the text page.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                page1View = inflater.inflate(R.layout.workout_edit_page_1, container, false);
                if (page1View != null) {
                    final View colorView = page1View.findViewById(R.id.workout_edit_color);
                    // The listener below repaints this view after each type change, so the color
                    // tracks the current type.
                    colorView.setBackgroundColor(step.getStepColor());

                    final NumberPicker typePicker =
                        (NumberPicker) page1View.findViewById(R.id.workout_edit_spinner_type);
                    // Picker positions line up with WorkoutStepType.TYPES, which the listener
                    // indexes with the new value, so TYPE_NAMES and TYPES must share order and
                    // length.
                    setupPicker(typePicker, WorkoutStepType.TYPE_NAMES, step.type.getTypeIndex());
                    // Blocking descendant focus keeps the picker's inner text field from taking
                    // focus and opening the keyboard, so values change only by scrolling.
                    typePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    attachTouchDelegate(typePicker);
                    typePicker.setOnValueChangedListener(new OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                            // Type changes apply at once, without the deferred callback used by
                            // the kind pickers.
                            step.setTypeName(WorkoutStepType.TYPES[newValue]);
                            colorView.setBackgroundColor(step.getStepColor());
                        }
                    });

                    NumberPicker durationPicker =
                        (NumberPicker) page1View.findViewById(R.id.workout_edit_spinner_duration);
                    setupPicker(durationPicker, WorkoutStepDuration.VALUE_NAMES, step.duration.getDurationIndex());
                    durationPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    attachTouchDelegate(durationPicker);
                    durationPicker.setOnValueChangedListener(new OnValueChangeListener() {
                        @Override
                        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                            // Cancels the change still queued for this picker, then queues one for
                            // newVal; in a fast fling from time to distance to energy before the
                            // queue runs, only the energy Runnable rebuilds the amount picker.
                            if (newVal != oldVal) {
                                picker.removeCallbacks(pickerCallbacks.get(picker));
                                Runnable pickerCallback = new Runnable() {
                                    @Override
                                    public final void run() {
                                        step.duration.durationName = WorkoutStepDuration.VALUES[newVal];
                                        // Passing null as the value makes updateDurationPicker
                                        // reuse the stored index for the new kind instead of
                                        // matching, and then write that entry's value to the step.
                                        updateDurationPicker(step.duration.durationName, null);
                                    }
                                };
                                pickerCallbacks.put(picker, pickerCallback);
                                picker.post(pickerCallback);
                            }
                        }
                    });

                    // Initiate the value picker with the current WorkoutStep's duration value.
                    updateDurationPicker(step.duration.durationName, step.duration.getValue());
                }
                container.addView(page1View);
                view = page1View;
                break;
            case 1:
                page2View = inflater.inflate(R.layout.workout_edit_page_2, container, false);
                if (page2View != null) {
                    NumberPicker targetPicker =
                        (NumberPicker) page2View.findViewById(R.id.workout_edit_spinner_target);
                    // Picker positions line up with WorkoutStepTarget.VALUES, which the listener
                    // indexes, so VALUE_NAMES and VALUES must share order and length.
                    setupPicker(targetPicker, WorkoutStepTarget.VALUE_NAMES, step.target.getTargetIndex());
                    targetPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    attachTouchDelegate(targetPicker);
                    targetPicker.setOnValueChangedListener(new OnValueChangeListener() {
                        @Override
                        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                            if (newVal != oldVal) {
                                picker.removeCallbacks(pickerCallbacks.get(picker));
                                Runnable pickerCallback = new Runnable() {
                                    @Override
                                    public final void run() {
                                        step.target.targetName = WorkoutStepTarget.VALUES[newVal];
                                        // The range still holds the old kind's values; the new
                                        // kind moves its index only if one of them matches an
                                        // entry, otherwise its stored index stays.
                                        updateTargetPickers(step.target.targetName, step.target.valueRange);
                                    }
                                };
                                pickerCallbacks.put(picker, pickerCallback);
                                picker.post(pickerCallback);
                            }
                        }
                    });

                    // Builds the min and max pickers for the step's existing target and writes the
                    // matched values back to the step.
                    updateTargetPickers(step.target.targetName, step.target.valueRange);
                }
                container.addView(page2View);
                view = page2View;
                break;
            default:
                view = inflater.inflate(R.layout.workout_edit_page_3, container, false);
                // Page for the step's free text; an existing text is shown before the watcher is
                // attached, so setting it does not reach the watcher.
                textEdit = (EditText) view.findViewById(R.id.workout_edit_text);
                if (step.text != null) {
                    textEdit.setText(step.text);
                }
                textEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = textEdit.getText().toString();
                        // An empty box clears step.text to null rather than storing an empty
                        // string.
                        step.text = text.equals("") ? null : text;
                    }
                });
                container.addView(view);
                break;
        }
        return view;
    }

    /**
     * Cancels every queued picker update, not only those on the page being removed, since a queued
     * Runnable would rebuild pickers through page1View or page2View after removal. The page object
     * is cast to RelativeLayout, so each page layout needs that root type.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the number picker callback message scheduled.
        if (!pickerCallbacks.isEmpty()) {
            for (NumberPicker picker : pickerCallbacks.keySet()) {
                picker.removeCallbacks(pickerCallbacks.get(picker));
            }
            // Clearing the map also drops its references to pickers on removed pages.
            pickerCallbacks.clear();
        }

        container.removeView((RelativeLayout) object);
    }

    @Override
    public final float getPageWidth(int position) {
        return 1.0f; // One page per view port
    }

    /**
     * Clears the old labels before changing the range, because changing min or max while
     * longer-range labels are missing would make the picker index past the old, shorter array.
     * values must be non-empty since the max becomes length - 1, and valueIndex should lie in
     * 0..length-1.
     */
    private static void setupPicker(NumberPicker picker, String[] values, int valueIndex) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(valueIndex);
    }

    /**
     * Shows and enables the amount picker, fills it with labels for durationName and picks an
     * index: a non-null durationValue selects the entry that matches it, otherwise that kind's
     * stored index stays. The index is written to the step before the listener is set, so the step
     * holds a listed value even if the user never touches the picker. durationName must be
     * non-null because it drives a string switch.
     */
    private void updateDurationPicker(String durationName, Double durationValue) {
        NumberPicker durationValuePicker =
            (NumberPicker) page1View.findViewById(R.id.workout_edit_spinner_duration_value);
        durationValuePicker.setVisibility(View.VISIBLE);
        durationValuePicker.setEnabled(true);
        durationValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Called on every rebuild; each call posts another delegate setup for the same parent.
        attachTouchDelegate(durationValuePicker);

        // A name without a case leaves the picker with its previous labels and index.
        switch (durationName) {
            case "lap":
                // lap hides the picker and does not call applyDurationIndex here.
                durationValuePicker.setVisibility(View.INVISIBLE);
                durationValuePicker.setEnabled(false);
                break;
            case "time":
                String[] timeValueStrings = new String[timeValues.size()];
                for (int i = 0; i < timeValues.size(); i++) {
                    // List entries are seconds and Period takes milliseconds; for example 90
                    // becomes a 90000 ms period formatted as a time.
                    Period period = new Period(timeValues.get(i) * 1000);
                    timeValueStrings[i] =
                        formatter.format(MetricType.TIME, Integer.valueOf(8), period).getValue();
                    // Only a whole-second match moves timeIndex; a stored 95.7 compares as 95
                    // through intValue.
                    if (durationValue != null && durationValue.intValue() == timeValues.get(i)) {
                        timeIndex = i;
                    }
                }
                // The index is the matched or remembered position; the apply call then stores that
                // entry's value on the step.
                setupPicker(durationValuePicker, timeValueStrings, timeIndex);
                applyDurationIndex(timeIndex);
                break;
            case "distance":
                String[] distanceValueStrings = new String[distanceValues.size()];
                for (int i = 0; i < distanceValues.size(); i++) {
                    FormattedValue formattedValue =
                        formatter.format(MetricType.DISTANCE, Integer.valueOf(4), distanceValues.get(i));
                    distanceValueStrings[i] = formattedValue.getValue() + " " + formattedValue.getUnit();
                    // Distance is matched the same way, truncating the stored value with intValue
                    // before comparing.
                    if (durationValue != null && durationValue.intValue() == distanceValues.get(i)) {
                        distanceIndex = i;
                    }
                }
                setupPicker(durationValuePicker, distanceValueStrings, distanceIndex);
                applyDurationIndex(distanceIndex);
                break;
            case "energy":
                String[] energyValueStrings = new String[energyValues.size()];
                for (int i = 0; i < energyValues.size(); i++) {
                    FormattedValue formattedValue =
                        formatter.format(MetricType.ENERGY, null, energyValues.get(i));
                    energyValueStrings[i] = formattedValue.getValue() + " " + formattedValue.getUnit();
                    // Stored energy is joules and list entries kilocalories; the converted value
                    // is truncated by the int cast, so a stored value that converts to 99.9 kcal
                    // matches an entry of 99, not 100.
                    if (durationValue != null &&
                        (int)UnitConversion.joulesToKilocalories(durationValue) == energyValues.get(i)) {

                        energyIndex = i;
                    }
                }
                setupPicker(durationValuePicker, energyValueStrings, energyIndex);
                applyDurationIndex(energyIndex);
                break;
            case "hr_below":
                final String[] hrBelowValueStrings = new String[hrDurationValues.size()];
                for (int i = 0; i < hrDurationValues.size(); i++) {
                    FormattedValue formattedValue =
                        formatter.format(MetricType.HEARTRATE, null, hrDurationValues.get(i));
                    hrBelowValueStrings[i] = formattedValue.getValue() + " " + formattedValue.getUnit();
                    // Stored heart rate is hertz and list entries bpm; the converted value is
                    // truncated just like energy above.
                    if (durationValue != null &&
                        (int)UnitConversion.hertzToBpm(durationValue) == hrDurationValues.get(i)) {

                        hrBelowIndex = i;
                    }
                }
                setupPicker(durationValuePicker, hrBelowValueStrings, hrBelowIndex);
                applyDurationIndex(hrBelowIndex);
                break;
            case "hr_above":
                // Same list and labels as hr_below but a separate hrAboveIndex, so each kind keeps
                // its own last choice.
                String[] hrAboveValueStrings = new String[hrDurationValues.size()];
                for (int i = 0; i < hrDurationValues.size(); i++) {
                    FormattedValue formattedValue =
                        formatter.format(MetricType.HEARTRATE, null, hrDurationValues.get(i));
                    hrAboveValueStrings[i] = formattedValue.getValue() + " " + formattedValue.getUnit();
                    if (durationValue != null &&
                        (int)UnitConversion.hertzToBpm(durationValue) == hrDurationValues.get(i)) {

                        hrAboveIndex = i;
                    }
                }
                setupPicker(durationValuePicker, hrAboveValueStrings, hrAboveIndex);
                applyDurationIndex(hrAboveIndex);
                break;
        }

        // Apply setting the value to the WorkoutStep object.
        durationValuePicker.setOnValueChangedListener(new OnValueChangeListener() {
            // Attached after the initial apply; each user change stores the new entry's value and
            // updates that kind's stored index.
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                if (newValue != oldValue) {
                    applyDurationIndex(newValue);
                }
            }
        });
    }

    /**
     * Turns a picker index for the step's current duration kind into the stored value and records
     * it as that kind's index. Time and distance store the list entry as a double, energy is
     * stored as joules and heart rate as hertz. The index must lie within the kind's list, and an
     * unknown kind changes nothing.
     */
    private void applyDurationIndex(int index) {
        switch (step.duration.durationName) {
            case "lap":
                // NumberPicker is invisible for laps; the duration is one lap.
                step.setDurationValue(1.0d);
                break;
            case "time":
                step.setDurationValue((double)timeValues.get(index));
                timeIndex = index;
                break;
            case "distance":
                step.setDurationValue((double)distanceValues.get(index));
                distanceIndex = index;
                break;
            case "energy":
                step.setDurationValue(
                    UnitConversion.kilocaloriesToJoules(energyValues.get(index)));
                energyIndex = index;
                break;
            case "hr_below":
                step.setDurationValue(UnitConversion.bpmToHertz(hrDurationValues.get(index)));
                hrBelowIndex = index;
                break;
            case "hr_above":
                step.setDurationValue(UnitConversion.bpmToHertz(hrDurationValues.get(index)));
                hrAboveIndex = index;
                break;
            default:
                break;
        }
    }

    /**
     * Reassigned on each updateTargetPickers call; the listeners read these fields, not locals, to
     * move the other end of the range.
     */
    private NumberPicker minTargetPicker;
    private NumberPicker maxTargetPicker;

    /**
     * Detaches old listeners, makes both pickers and the unit and separator labels visible, fills
     * both pickers from the list for targetName and writes the chosen range to the step through
     * applyTargetRange. Each list entry is compared with the range's min and max in stored units,
     * and a match moves that kind's min or max index; without a match the stored index stays.
     * Listeners that keep min and max ordered are attached last.
     */
    private void updateTargetPickers(final String targetName, WorkoutStepValueRange valueRange) {
        String unitText = null;

        minTargetPicker = (NumberPicker) page2View.findViewById(R.id.workout_edit_spinner_target_min);
        // Listeners stay detached while the pickers are rebuilt and are reattached at the end.
        minTargetPicker.setOnValueChangedListener(null);
        minTargetPicker.setVisibility(View.VISIBLE);
        minTargetPicker.setEnabled(true);
        minTargetPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        attachTouchDelegate(minTargetPicker);

        maxTargetPicker = (NumberPicker) page2View.findViewById(R.id.workout_edit_spinner_target_max);
        maxTargetPicker.setOnValueChangedListener(null);
        maxTargetPicker.setVisibility(View.VISIBLE);
        maxTargetPicker.setEnabled(true);
        maxTargetPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        attachTouchDelegate(maxTargetPicker);

        SelrozoTextView targetUnitText = (SelrozoTextView) page2View.findViewById(R.id.workout_edit_target_unit_text);
        SelrozoTextView targetSeparatorText =
            (SelrozoTextView) page2View.findViewById(R.id.workout_edit_target_separator_text);
        targetUnitText.setVisibility(View.VISIBLE);
        targetSeparatorText.setVisibility(View.VISIBLE);

        switch (targetName) {
            case "none":
                // none hides both pickers and both labels and clears the step's range.
                minTargetPicker.setVisibility(View.INVISIBLE);
                minTargetPicker.setEnabled(false);
                maxTargetPicker.setVisibility(View.INVISIBLE);
                maxTargetPicker.setEnabled(false);
                targetUnitText.setVisibility(View.INVISIBLE);
                targetSeparatorText.setVisibility(View.INVISIBLE);
                step.target.valueRange.min = null;
                step.target.valueRange.max = null;
                break;
            case "speed":
                String[] speedValueStrings = new String[speedValues.size()];
                for (int i = 0; i < speedValues.size(); i++) {
                    FormattedValue formattedValue =
                        formatter.format(MetricType.SPEED, Integer.valueOf(3), speedValues.get(i).floatValue());
                    speedValueStrings[i] = formattedValue.getValue();
                    // The unit label comes from the first entry; later entries' units are ignored.
                    unitText = unitText == null ? formattedValue.getUnit() : unitText;
                    // Double.equals needs an exact match, so a stored speed that differs by
                    // rounding keeps the previous index.
                    if (valueRange.min != null && valueRange.min.equals(speedValues.get(i))) {
                        speedMinIndex = i;
                    }
                    if (valueRange.max != null && valueRange.max.equals(speedValues.get(i))) {
                        speedMaxIndex = i;
                    }
                }
                targetUnitText.setText(unitText);
                setupPicker(minTargetPicker, speedValueStrings, speedMinIndex);
                setupPicker(maxTargetPicker, speedValueStrings, speedMaxIndex);
                applyTargetRange(Integer.valueOf(speedMinIndex), Integer.valueOf(speedMaxIndex));
                break;
            case "pace":
                String[] paceValueStrings = new String[paceValues.size()];
                for (int i = 0; i < paceValues.size(); i++) {
                    FormattedValue formattedValue =
                        formatter.format(MetricType.AVG_PACE, null, (float)(1.0 / paceValues.get(i)));
                    paceValueStrings[i] = formattedValue.getValue();
                    unitText = unitText == null ? formattedValue.getUnit() : unitText;
                    if (valueRange.min != null && valueRange.min.equals(paceValues.get(i))) {
                        paceMinIndex = i;
                    }
                    if (valueRange.max != null && valueRange.max.equals(paceValues.get(i))) {
                        paceMaxIndex = i;
                    }
                }
                targetUnitText.setText(unitText);
                setupPicker(minTargetPicker, paceValueStrings, paceMinIndex);
                setupPicker(maxTargetPicker, paceValueStrings, paceMaxIndex);
                applyTargetRange(Integer.valueOf(paceMinIndex), Integer.valueOf(paceMaxIndex));
                break;
            case "cadence":
                String[] cadenceValueStrings = new String[cadenceValues.size()];
                for (int i = 0; i < cadenceValues.size(); i++) {
                    FormattedValue formattedValue =
                        formatter.format(MetricType.CADENCE, null, cadenceValues.get(i).floatValue());
                    cadenceValueStrings[i] = formattedValue.getValue();
                    unitText = unitText == null ? formattedValue.getUnit() : unitText;
                    // Cadence is stored after bpmToHertz, so each list entry is converted the same
                    // way before comparing.
                    if (valueRange.min != null &&
                        valueRange.min.equals(UnitConversion.bpmToHertz(cadenceValues.get(i)))) {

                        cadenceMinIndex = i;
                    }
                    if (valueRange.max != null &&
                        valueRange.max.equals(UnitConversion.bpmToHertz(cadenceValues.get(i)))) {

                        cadenceMaxIndex = i;
                    }
                }
                targetUnitText.setText(unitText);
                setupPicker(minTargetPicker, cadenceValueStrings, cadenceMinIndex);
                setupPicker(maxTargetPicker, cadenceValueStrings, cadenceMaxIndex);
                applyTargetRange(Integer.valueOf(cadenceMinIndex), Integer.valueOf(cadenceMaxIndex));
                break;
            case "power":
                // Power labels are built here with the watt symbol rather than through the
                // formatter.
                final String wattSymbol = SelrozoApplication.getStringRes(R.string.unit_symbol_watt);
                String[] powerValueStrings = new String[powerValues.size()];
                for (int i = 0; i < powerValues.size(); i++) {
                    powerValueStrings[i] = String.valueOf(powerValues.get(i)) + " " + wattSymbol;
                    unitText = unitText == null ? wattSymbol : unitText;
                    // Stored power is a double of the watt entry, so each entry is widened before
                    // equals.
                    if (valueRange.min != null && valueRange.min.equals(powerValues.get(i).doubleValue())) {
                        powerMinIndex = i;
                    }
                    if (valueRange.max != null && valueRange.max.equals(powerValues.get(i).doubleValue())) {
                        powerMaxIndex = i;
                    }
                }
                targetUnitText.setText(unitText);
                setupPicker(minTargetPicker, powerValueStrings, powerMinIndex);
                setupPicker(maxTargetPicker, powerValueStrings, powerMaxIndex);
                applyTargetRange(Integer.valueOf(powerMinIndex), Integer.valueOf(powerMaxIndex));
                break;
            case "hr":
                final String[] hrTargetValueStrings = new String[hrTargetValues.size()];
                for (int i = 0; i < hrTargetValues.size(); i++) {
                    FormattedValue formattedValue =
                        formatter.format(MetricType.HEARTRATE, null, hrTargetValues.get(i));
                    hrTargetValueStrings[i] = formattedValue.getValue();
                    unitText = unitText == null ? formattedValue.getUnit() : unitText;
                    if (valueRange.min != null &&
                        valueRange.min.equals(UnitConversion.bpmToHertz(hrTargetValues.get(i)))) {

                        hrMinIndex = i;
                    }
                    if (valueRange.max != null &&
                        valueRange.max.equals(UnitConversion.bpmToHertz(hrTargetValues.get(i)))) {

                        hrMaxIndex = i;
                    }
                }
                targetUnitText.setText(unitText);
                setupPicker(minTargetPicker, hrTargetValueStrings, hrMinIndex);
                setupPicker(maxTargetPicker, hrTargetValueStrings, hrMaxIndex);
                applyTargetRange(Integer.valueOf(hrMinIndex), Integer.valueOf(hrMaxIndex));
                break;
        }

        // Keeps the range ordered by index. For most kinds the max may not fall below the min:
        // moving min to 5 while max is at 3 raises max to 5 and stores both. For pace the order
        // flips: moving min to 5 while max is at 7 lowers max to 5. NumberPicker.setValue does not
        // fire the other picker's listener, so both ends are applied here.
        minTargetPicker.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                if (newValue != oldValue) {
                    if ("pace".equals(step.target.targetName)) {
                        if (maxTargetPicker.getValue() > newValue) {
                            maxTargetPicker.setValue(newValue);
                            applyTargetRange(Integer.valueOf(newValue), Integer.valueOf(newValue));
                        } else {
                            applyTargetRange(Integer.valueOf(newValue), null);
                        }
                    } else {
                        if (maxTargetPicker.getValue() < newValue) {
                            maxTargetPicker.setValue(newValue);
                            applyTargetRange(Integer.valueOf(newValue), Integer.valueOf(newValue));
                        } else {
                            applyTargetRange(Integer.valueOf(newValue), null);
                        }
                    }
                }
            }
        });
        // Mirrors the min listener: for most kinds moving max to 2 while min is at 4 lowers min to
        // 2; for pace moving max to 6 while min is at 4 raises min to 6.
        maxTargetPicker.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                if (newValue != oldValue) {
                    if ("pace".equals(step.target.targetName)) {
                        if (minTargetPicker.getValue() < newValue) {
                            minTargetPicker.setValue(newValue);
                            applyTargetRange(Integer.valueOf(newValue), Integer.valueOf(newValue));
                        } else {
                            applyTargetRange(null, Integer.valueOf(newValue));
                        }
                    } else {
                        if (minTargetPicker.getValue() > newValue) {
                            minTargetPicker.setValue(newValue);
                            applyTargetRange(Integer.valueOf(newValue), Integer.valueOf(newValue));
                        } else {
                            applyTargetRange(null, Integer.valueOf(newValue));
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the list entries at the given indices into the step's range and records them as that
     * kind's indices; a null index leaves that end as it is. Speed, pace and power store the entry
     * itself, cadence and hr store it after bpmToHertz. Indices must lie within the kind's list.
     */
    private void applyTargetRange(Integer minIndex, Integer maxIndex) {
        switch (step.target.targetName) {
            case "speed":
                if (minIndex != null) {
                    step.target.valueRange.min = speedValues.get(minIndex);
                    speedMinIndex = minIndex;
                }
                if (maxIndex != null) {
                    step.target.valueRange.max = speedValues.get(maxIndex);
                    speedMaxIndex = maxIndex;
                }
                break;
            case "pace":
                if (minIndex != null) {
                    step.target.valueRange.min = paceValues.get(minIndex);
                    paceMinIndex = minIndex;
                }

                if (maxIndex != null) {
                    step.target.valueRange.max = paceValues.get(maxIndex);
                    paceMaxIndex = maxIndex;
                }
                break;
            case "cadence":
                if (minIndex != null) {
                    step.target.valueRange.min = UnitConversion.bpmToHertz(cadenceValues.get(minIndex));
                    cadenceMinIndex = minIndex;
                }
                if (maxIndex != null) {
                    step.target.valueRange.max = UnitConversion.bpmToHertz(cadenceValues.get(maxIndex));
                    cadenceMaxIndex = maxIndex;
                }
                break;
            case "power":
                if (minIndex != null) {
                    step.target.valueRange.min = (double)powerValues.get(minIndex);
                    powerMinIndex = minIndex;
                }
                if (maxIndex != null) {
                    step.target.valueRange.max = (double)powerValues.get(maxIndex);
                    powerMaxIndex = maxIndex;
                }
                break;
            case "hr":
                if (minIndex != null) {
                    step.target.valueRange.min = UnitConversion.bpmToHertz(hrTargetValues.get(minIndex));
                    hrMinIndex = minIndex;
                }
                if (maxIndex != null) {
                    step.target.valueRange.max = UnitConversion.bpmToHertz(hrTargetValues.get(maxIndex));
                    hrMaxIndex = maxIndex;
                }
                break;
            // The none branch of updateTargetPickers already cleared min and max, so nothing is
            // stored here.
            case "none":
            default:
                // Nothing.
                break;
        }
    }

    /**
     * Lets touches above and below a picker reach it by giving its parent a TouchDelegate whose
     * rectangle keeps the picker's width and runs from the parent's top to the screen height in
     * pixels. The work is posted so it runs after layout, when getHitRect reports real bounds. A
     * view holds one TouchDelegate, so the latest posted call for a parent replaces any earlier
     * one.
     */
    private void attachTouchDelegate(final NumberPicker picker) {
        final View parent = (View)picker.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect hitRect = new Rect();
                // The hit rect is in the parent's coordinates; only top and bottom change, so the
                // horizontal span stays the picker's own.
                picker.getHitRect(hitRect);
                hitRect.top = 0;
                Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                /* Expand the current hit rect vertically to the screen height. */
                hitRect.bottom = size.y;
                parent.setTouchDelegate(new TouchDelegate(hitRect, picker));
            }
        });
    }
}
