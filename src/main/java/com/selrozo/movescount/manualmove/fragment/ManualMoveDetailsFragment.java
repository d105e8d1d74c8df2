/*
 * Collects a manually entered move (start date and time, duration, and either distance and average
 * heart rate or, for dive activities, dive details), then builds a Move, saves it through
 * MoveRepository and hands the saved header to the host activity. The activity id arrives through
 * the arguments bundle and decides which inputs are shown and how the move is filled at finish.
 * Numeric fields are edited through askForDecimal, whose promise updates a field and then
 * refreshes its text. A shared MoveTiming holds the start time and duration that the time, date
 * and duration handlers all change and that onFinish copies into moveData.
 */
package com.selrozo.movescount.manualmove.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveDiveData;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.model.sml.SmlSportsDiving;
import com.selrozo.movescount.model.sml.converter.SmlToDiveConverter;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.util.UnitConversion;
import com.selrozo.movescount.view.DiveTypePickerView;
import com.selrozo.movescount.view.DurationPickerView;
import com.selrozo.movescount.view.SelrozoTextView;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

/**
 * The host must be an AppCompatActivity that implements both OnManualMoveCompletedListener
 * (checked in onAttach) and ComponentSource (checked in onCreateView), or the fragment throws.
 */
public class ManualMoveDetailsFragment extends Fragment {

    @BindView(R.id.input_distance)
    SelrozoTextView inputDistance;

    @BindView(R.id.input_average_hr)
    SelrozoTextView inputAverageHR;

    @BindView(R.id.input_time)
    SelrozoTextView inputTime;

    @BindView(R.id.input_date)
    SelrozoTextView inputDate;

    @BindView(R.id.move_duration_picker)
    DurationPickerView moveDurationPicker;

    @BindView(R.id.surface_time_picker)
    DurationPickerView surfaceTimePicker;

    @BindView(R.id.distance_layout)
    LinearLayout distanceLayout;

    @BindView(R.id.average_hr_layout)
    LinearLayout averageHrLayout;

    @BindView(R.id.dive_type_picker)
    DiveTypePickerView diveTypePicker;


    /**
     * Collects the notes while editing; onFinish fills in the remaining fields before saving.
     */
    final MoveData moveData = new MoveData();
    /**
     * Edited by the dive rows and attached to moveData only when the activity is a dive.
     */
    MoveDiveData diveData = new MoveDiveData();

    /**
     * Held in meters after convertDistance, rounded and capped at 99,999,000.
     */
    int distance = 0;
    /**
     * Whole beats per minute, capped at 230 in onInputAverageHr.
     */
    int averageHeartRate = 0;
    @Inject
    MoveRepository moveStorage;

    /**
     * Set in onAttach and called once a move has been saved.
     */
    private OnManualMoveCompletedListener listener;
    /**
     * Created in onCreateView and shared by the time, date and duration handlers and by onFinish.
     */
    private MoveTiming moveTime;

    @Inject
    SettingsStore storageManager;

    @Inject
    SelrozoFormatter formatter;

    @Inject
    UserProfile unitSettings;


    /**
     * Numeric date with the year for the date field; the time field uses the time-only flag below.
     */
    private final int dateFlags = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR;
    private final int timeFlags = DateUtils.FORMAT_SHOW_TIME;
    /**
     * Compared as the strings "51" and "52" and parsed with Integer.valueOf in onFinish, so it
     * must hold an integer in text form.
     */
    private String activityId;



    public interface OnManualMoveCompletedListener {
        void onManualMoveCompleted(MoveHeader moveOverview);
    }

    /**
     * Storing the id in the arguments bundle lets onCreate read it back when the system recreates
     * the fragment.
     */
    public static ManualMoveDetailsFragment newInstance(String activityId) {
        ManualMoveDetailsFragment fragment = new ManualMoveDetailsFragment();
        Bundle args = new Bundle();
        args.putString("activityId", activityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnManualMoveCompletedListener) {
            listener = (OnManualMoveCompletedListener)context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnManualMoveCompletedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activityId = getArguments().getString("activityId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_move_details, container, false);

        // Views must be bound before any of the update methods below touch them.
        ButterKnife.bind(this, view);

        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        // Injection has to happen before updateDiveViews and the update*Text calls, which use
        // formatter and unitSettings.
        if (parentActivity instanceof ComponentSource) {
            ((ComponentSource) parentActivity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }


        ActionBar ab = parentActivity.getDelegate().getSupportActionBar();
        if (ab != null) {
            ab.hide();

        }

        // Defaults to a start one hour ago and 3600 seconds of duration, independent of the value
        // the picker is given next.
        moveTime = new MoveTiming();

        moveDurationPicker.setValue(1);
        moveDurationPicker.setTitle(R.string.manual_move_duration);

        view.findViewById(R.id.manual_dive_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolved only by the OK button; Cancel leaves the promise pending, so the done
                // callback never runs and the notes stay unchanged.
                final Deferred deferred = new DeferredObject<String, Void, Void>();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.description));

                // Set up the input
                final EditText input = new EditText(getActivity());
                // Specify the type of input expected
                input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton(getString(R.string.alert_button_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The raw text is passed on as typed, so an empty field sets the notes to
                        // an empty string.
                        deferred.resolve(input.getText().toString());
                    }
                });
                builder.setNegativeButton(getString(R.string.alert_button_cancel_text), null);

                AlertDialog dialog = builder.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    // Opens the soft keyboard at once so the user can type without tapping the
                    // field first.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

                //noinspection unchecked
                deferred.promise().done(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {
                        // Notes go on moveData rather than diveData, so they are saved for any
                        // activity type.
                        moveData.Notes = result;
                        updateDiveViews(getView());
                    }
                });
            }
        });

        view.findViewById(R.id.manual_dive_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForDecimal(getString(R.string.metric_dive_numberInSeries)).done(new DoneCallback<Double>() {
                    @Override
                    public void onDone(Double result) {
                        // intValue truncates, so an entry of 3.7 stores dive number 3.
                        diveData.DiveNumberInSeries = result.intValue();
                        updateDiveViews(getView());
                    }
                });
            }
        });

        view.findViewById(R.id.manual_dive_max_depth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForDecimal(getString(R.string.metric_maxDepth)).done(new DoneCallback<Double>() {
                    @Override
                    public void onDone(Double result) {
                        // Stored in meters; with imperial units an entry of 30 becomes about 9.14.
                        diveData.MaximumDepth = (float) convertDistance(result);
                        updateDiveViews(getView());
                    }
                });
            }
        });

        view.findViewById(R.id.manual_dive_visibility).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForDecimal(getString(R.string.metric_dive_visibility)).done(new DoneCallback<Double>() {
                    @Override
                    public void onDone(Double result) {
                        // Converted to meters and rounded; with imperial units 50 becomes 15.24
                        // and is stored as 15.
                        diveData.Visibility = (int) Math.round(convertDistance(result));
                        updateDiveViews(getView());
                    }
                });
            }
        });

        // Hides the whole dive container for non-dive activities and fills its rows for dives.
        updateDiveViews(view);

        // Initial dive setup
        if (isDiveActivity()) {
            moveDurationPicker.setTitle(R.string.metric_dive_time);

            distanceLayout.setVisibility(View.GONE);
            averageHrLayout.setVisibility(View.GONE);

            surfaceTimePicker.setValue(0);
            surfaceTimePicker.setTitle(R.string.metric_dive_surfaceTime);
        }

        // Shows the initial values before the user edits anything.
        updateDateTimeText();
        updateDistanceText();
        updateAverageHeartRateText();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the navigation only while the fragment is marked visible to the user.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to ManualMoveDetailsView");
        }
    }

    @OnClick(R.id.back)
    public void onBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @OnClick(R.id.finish)
    public void onFinish() {
        // The start time may already have been clamped by adjustStartTime, so the saved move never
        // ends after the moment it was last adjusted.
        moveData.LocalStartTime = moveTime.startTime;
        moveData.Duration = (double) moveTime.durationSeconds;
        // Throws NumberFormatException if activityId is not an integer string.
        moveData.ActivityID = Integer.valueOf(activityId);

        moveData.mIsCompleted = true;

        if (isDiveActivity()) {
            // Free dives always use the converter's fixed Free mode; other dives use the mode
            // chosen in the picker.
            Integer diveMode = isFreeDive() ? SmlToDiveConverter.getDiveMode(SmlSportsDiving.DiveModeType.Free) : diveTypePicker.getSelected();
            diveData.SurfaceTime = surfaceTimePicker.getTotalSeconds();
            diveData.DiveMode = diveMode;
            moveData.DiveData = diveData;
        } else {
            // Only non-dive moves get distance and heart rate; dive moves carry DiveData instead.
            moveData.Distance = distance;
            moveData.AvgHR = averageHeartRate;
        }

        Move move = new Move(moveData);
       // An empty StorageId value is treated as a failed save.
       StorageId storageId = moveStorage.saveDirty(move);

        if (If.notEmpty(storageId.value)) {
            // Done
            Analytics.logEvent("Manual Move");
            // The host receives the stored header, not the in-memory moveData.
            listener.onManualMoveCompleted(moveStorage.getHeader(storageId));
        } else {
            Analytics.logEvent("Manual Move Storage Failed");
            // On failure the screen simply goes back and the entered data is discarded.
            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.input_distance)
    public void onInputDistance() {
        askForDecimal(getString(R.string.manual_move_fragment_alert_distance_input_title_text))
                .done(new DoneCallback<Double>() {
                    @Override
                    public void onDone(Double result) {
                        // The cap is checked on the converted meters, so with metric units an
                        // entry of 100,000,000 is stored as 99,999,000, while 328 feet becomes
                        // about 99.97 m and rounds to 100.
                        if(convertDistance(result) > 99_999_000) {
                            distance = 99_999_000;
                        }
                        else {
                            // The conversion may return incomplete result, so we are rounding it.
                            distance = (int) Math.round(convertDistance(result));
                        }
                        updateDistanceText();
                    }
                });
    }

    @OnClick(R.id.input_average_hr)
    public void onInputAverageHr() {
        askForDecimal(getString(R.string.manual_move_fragment_alert_average_hr_title_text))
                .done(new DoneCallback<Double>() {
                    @Override
                    public void onDone(Double result) {
                        // Truncates the entry, so 72.9 becomes 72 before the 230 cap is applied.
                        averageHeartRate = result.intValue();

                        if (averageHeartRate > 230) {
                            averageHeartRate = 230;
                        }

                        updateAverageHeartRateText();
                    }
                });
    }

    @OnClick(R.id.input_time)
    public void onInputTime() {
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Keeps the date and changes only hour and minute, then clamps so the move cannot
                // end after now.
                moveTime.startTime = moveTime.startTime.withHourOfDay(hour).withMinuteOfHour(minute);
                moveTime.adjustStartTime();
                updateDateTimeText();
            }
        }, moveTime.startTime.getHourOfDay(), moveTime.startTime.getMinuteOfHour(),
                DateFormat.is24HourFormat(getActivity().getApplicationContext())).show();
    }

    @OnClick(R.id.input_date)
    public void onInputDate() {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
                // DatePicker months run from 0 and Joda months from 1, so a picker value of 2
                // becomes March (3); the reverse offset is applied when opening the dialog.
                moveTime.startTime = moveTime.startTime.withYear(year).withMonthOfYear(month+1).withDayOfMonth(day_of_month);
                moveTime.adjustStartTime();
                updateDateTimeText();
            }
        }, moveTime.startTime.getYear(), moveTime.startTime.getMonthOfYear()-1, moveTime.startTime.getDayOfMonth());

        // Blocks future dates; a start later today is still pulled back by adjustStartTime.
        dialog.getDatePicker().setMaxDate(DateTime.now().getMillis());
        dialog.show();
    }

    @SuppressWarnings("unused")
    @OnTextChanged({R.id.move_duration_picker})
    public void afterDurationInput() {
        moveTime.durationSeconds = moveDurationPicker.getTotalSeconds();
        moveTime.adjustStartTime();
        updateDateTimeText();
    }

    final void updateDistanceText() {
        FormattedValue fv = formatter.format(MetricTypes.MetricType.DISTANCE, null, distance);
        setFormattedText(inputDistance, fv);
    }

    final void updateAverageHeartRateText() {
        FormattedValue fv = formatter.format(MetricTypes.MetricType.AVG_HEARTRATE, null, averageHeartRate);
        setFormattedText(inputAverageHR, fv);
    }

    /**
     * Activity ids "51" and "52" count as dives; isFreeDive treats only "52" as a free dive.
     */
    private boolean isDiveActivity() {
        return activityId.equals("52") || activityId.equals("51");
    }

    private boolean isFreeDive() {
        return activityId.equals("52");
    }

    // Input is taken as feet unless metric units are in use; the result is in meters
    private double convertDistance(double valueToConvert) {
        return !unitSettings.getUnits().isMetric() ? UnitConversion.feetToMeters((float) valueToConvert) : valueToConvert;
    }

    /**
     * Returns a promise that is resolved only when OK is pressed with text that parses as a
     * double; Cancel or unparseable text leaves it pending, so callers' done callbacks simply
     * never run.
     */
    final Promise<Double, Void, Void> askForDecimal(String title) {
        final Deferred deferred = new DeferredObject<Double, Void, Void>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        // Set up the input
        final EditText input = new EditText(getActivity());
        // Specify the type of input expected
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The number input class with the decimal flag, so the keyboard offers a numeric layout with a decimal point.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.alert_button_ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // An empty field makes Double.valueOf throw, which is swallowed, so the dialog
                    // closes without changing anything.
                    double result = Double.valueOf(input.getText().toString());
                    deferred.resolve(result);
                } catch (NumberFormatException e) {
                }
            }
        });
        builder.setNegativeButton(getString(R.string.alert_button_cancel_text), null);

        AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return deferred.promise();
    }

    private void updateDiveViews(View container) {
        // Called on every dive edit as well as at creation, so the container visibility and all
        // rows are rewritten each time.
        container.findViewById(R.id.manual_dive_container).setVisibility(isDiveActivity() ? View.VISIBLE : View.GONE);

        if (isDiveActivity()) {
            setDetailRow(container, R.id.manual_dive_number, getString(R.string.metric_dive_numberInSeries),
                    formatter.format(MetricTypes.MetricType.DIVE_NUMBER_IN_SERIES, null, diveData.DiveNumberInSeries));
            setDetailRow(container, R.id.manual_dive_max_depth, getString(R.string.metric_maxDepth),
                    formatter.format(MetricTypes.MetricType.MAX_DEPTH, null, diveData.MaximumDepth));
            setDetailRow(container, R.id.manual_dive_visibility, getString(R.string.metric_dive_visibility),
                    formatter.format(MetricTypes.MetricType.DIVE_VISIBILITY, null, diveData.Visibility));

            View descContainer = container.findViewById(R.id.manual_dive_description);
            SelrozoTextView title = (SelrozoTextView)descContainer.findViewById(R.id.manual_input_title);
            SelrozoTextView val = (SelrozoTextView)descContainer.findViewById(R.id.manual_input_value);
            title.setText(R.string.description);
            // Shows the current notes, which start out null until the description dialog is
            // confirmed.
            val.setText(moveData.Notes);

            // Free dives get a fixed mode in onFinish, so the type picker is hidden.
            if (isFreeDive())
                diveTypePicker.setVisibility(View.GONE);
        }
    }

    /**
     * Each dive row shares one layout with manual_input_title and manual_input_value children.
     */
    private static void setDetailRow(View container, int rowId, String title, FormattedValue value) {
        View row = container.findViewById(rowId);
        ((SelrozoTextView)row.findViewById(R.id.manual_input_title)).setText(title);
        SelrozoTextView valView = (SelrozoTextView)row.findViewById(R.id.manual_input_value);

        setFormattedText(valView, value);
    }

    private static void setFormattedText(TextView view, FormattedValue fv) {
        // A null value shows the unit alone; a value of 12.5 with unit km reads "12.5 km".
        view.setText((fv.getValue() != null ? (fv.getValue() + " ") : "") + fv.getUnit());
    }

    private void updateDateTimeText() {
        // Time and date fields are both rendered from the same start instant with different flags.
        inputTime.setText(DateUtils.formatDateTime(getActivity().getApplicationContext(), moveTime.startTime.getMillis(), timeFlags));
        inputDate.setText(DateUtils.formatDateTime(getActivity().getApplicationContext(), moveTime.startTime.getMillis(), dateFlags));
    }

    /**
     * Holds the start time and duration in seconds that define when the move begins and ends.
     */
    private final class MoveTiming
    {
        /**
         * One hour back combined with 3600 seconds makes the default move end at the moment the
         * fragment is created.
         */
        DateTime startTime = DateTime.now().minusHours(1);
        int durationSeconds = 3600;

        final void adjustStartTime() {
            // If start plus duration would be later than now, the start is moved back to now minus
            // the duration; with now 12:00, duration 7200 and start 11:00, the start becomes
            // 10:00.
            if (startTime.isAfter( DateTime.now().getMillis() - 1000 * durationSeconds)) {
                startTime = DateTime.now().minusSeconds(durationSeconds);
            }
        }
    }
}
