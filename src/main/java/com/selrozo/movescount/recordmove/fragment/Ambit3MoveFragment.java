/*
 * Shows live metrics for a move the watch records, with two loops sharing the volatile
 * watchSample. A background reader thread, started in onResume, replaces the sample about once a
 * second with one parsed from the watch's SML reply. tickRunnable, on the main-thread Handler,
 * reads that sample, redraws the top-left, top-right and centre displays, and schedules its own
 * next run. onPause stops the refresh by removing the pending tick and clearing the reading flag.
 * A watch-state subscription made in onCreateView and released in onDestroyView pops the back
 * stack when the watch disconnects or unpairs. Injection must happen in onCreateView before the
 * metric choices are read from ActivityHelper.
 */
package com.selrozo.movescount.recordmove.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.maps.AbstractMapController;
import com.selrozo.movescount.maps.GeoPoint;
import com.selrozo.movescount.model.MetricTypes.MetricType;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.recordmove.adapter.RecordMovePagerAdapter;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.StringReader;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.xml.sax.InputSource;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Second screen for a move that the connected watch records. It uses the recording screen's
 * layout, but the watch starts and stops the move, so only Back is offered. Once a second the
 * watch's current state is read over SML and the three metric displays are refreshed. The screen
 * closes when the watch disconnects or is no longer paired.
 */
public class Ambit3MoveFragment extends Fragment implements AbstractMapController.ControllerReadyListener {

    /**
     * Key under which ActivityHelper keeps this screen's display metric choices; it is also sent
     * with metric taps and stored as the centre page's metricValue.
     */
    private static final String ACTIVITY_ID = "secondscreen";
    /**
     * Request sent to the watch on each read; parseSample takes only the HR element from the
     * reply.
     */
    private static final String SAMPLE_QUERY = "<sml><DeviceCurrentState><Sample></Sample></DeviceCurrentState></sml>";
    /**
     * Milliseconds used both for the reader thread's sleep and for the display refresh interval.
     */
    private static final int TICK_DELAY = 1000;

    /**
     * Filled by the injector called in onCreateView and null until then, so nothing earlier may
     * use them.
     */
    WatchStateStore pairingState;
    SelrozoDeviceServiceWrapper deviceService;
    SelrozoFormatter formatter;
    MetricFormatter metricFormatter;
    ActivityHelper activityHelper;

    /**
     * Display choices loaded in onCreateView; a null metric shows "--" with an empty unit.
     */
    public MetricType topLeftMetric;
    public MetricType topRightMetric;
    public MetricType centerMetric;
    /**
     * Centre page of the pager, taken from the adapter; each tick writes its title, value and
     * unit.
     */
    public RecordMoveDetailFragment metricPageState;

    /**
     * When the second screen was opened; elapsed TIME counts from here.
     */
    public DateTime startTime;

    /**
     * The host activity, cast in onAttach; it receives the metric-slot taps and map taps.
     */
    private NewMoveFragment.OnNewMoveListener listener;

    /**
     * Value and unit views of the top-left display (measurement 1); measurement 2 is the top
     * right.
     */
    private TextView measurement1Value;
    private TextView measurement1Unit;
    private TextView measurement2Value;
    private TextView measurement2Unit;

    /**
     * The latest sample read from the watch, replaced by the reader thread.
     */
    private volatile MoveSampleSet watchSample = new MoveSampleSet();
    /**
     * Loop flag of the reader thread: onPause clears it, and the loop exits after its current read
     * and sleep; startReading sets it again.
     */
    private volatile boolean reading;
    private Thread readerThread;
    private rx.Subscription stateSubscription;

    /**
     * Bound to the looper of the thread that constructs the fragment, where tickRunnable then runs
     * and updates the views.
     */
    private final Handler handler = new Handler();

    public Ambit3MoveFragment() {
    }

    public static Ambit3MoveFragment newInstance() {
        return new Ambit3MoveFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the listener fails at attach time rather than at the first tap.
            listener = (NewMoveFragment.OnNewMoveListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewMoveListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Injection needs the host's component; without it the injected fields would stay null, so
        // the view is not built.
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Parent Activity does not implement ComponentSource!");
        }
        ((ComponentSource) activity).get().inject(this);

        // Read after injection because activityHelper is null before it.
        topLeftMetric = activityHelper.getTopLeftDisplayMetric(ACTIVITY_ID);
        topRightMetric = activityHelper.getTopRightDisplayMetric(ACTIVITY_ID);
        centerMetric = activityHelper.getCenterDisplayMetric(ACTIVITY_ID);
        // Reset each time the view is created, so TIME starts again if the view is rebuilt.
        startTime = DateTime.now();

        View view = inflater.inflate(R.layout.fragment_record_move, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.record_move_viewpager);
        // Keeps up to three pages on each side alive, so the centre page keeps its fragment while
        // other pages are shown.
        viewPager.setOffscreenPageLimit(3);
        RecordMovePagerAdapter adapter = new RecordMovePagerAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(adapter);
        // The tick writes through this reference, so it must be the very instance the adapter
        // displays.
        metricPageState = adapter.moveInfoFragment;
        metricPageState.metricType = centerMetric;
        metricPageState.metricValue = ACTIVITY_ID;
        ((CirclePageIndicator) view.findViewById(R.id.record_page_indicator)).setViewPager(viewPager);

        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The watch controls the recording, so the phone's recording buttons stay hidden.
        view.findViewById(R.id.button_start).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.button_cancel).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.button_pause).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.button_resume).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.button_finish).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.countdown_container).setVisibility(View.INVISIBLE);

        // Each display has a value view and a unit view; showMetric sets both.
        measurement1Value = (TextView) view.findViewById(R.id.record_measurement_1);
        measurement1Unit = (TextView) view.findViewById(R.id.record_measurement_1_unit);
        measurement2Value = (TextView) view.findViewById(R.id.record_measurement_2);
        measurement2Unit = (TextView) view.findViewById(R.id.record_measurement_2_unit);
        // Same slot numbers as the recording screen: 2 for the left, 1 for the right.
        view.findViewById(R.id.left_measurement_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports slot 2, the current top-left metric and this screen's id to the host.
                listener.onMetricValueSelected(2, topLeftMetric, ACTIVITY_ID);
            }
        });
        view.findViewById(R.id.right_measurement_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMetricValueSelected(1, topRightMetric, ACTIVITY_ID);
            }
        });

        // State changes arrive on the main thread, where the back stack may be changed.
        stateSubscription = pairingState.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WatchStateStore.StateChange>() {
                    @Override
                    public void call(WatchStateStore.StateChange stateChange) {
                        WatchState state = stateChange.current;
                        // Closes on any state that is disconnected or not PAIRED; the getActivity
                        // and isAdded checks skip changes that arrive while the fragment is
                        // detached.
                        if ((!state.isConnected() || state.pairingState != WatchState.PairingState.PAIRED)
                                && getActivity() != null && isAdded()) {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reader starts before the first tick, so early ticks show the empty initial sample
        // until a read completes.
        startReading();
        // post rather than postDelayed fills the displays at once; each run then schedules the
        // next one.
        handler.post(tickRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending tick, which ends the refresh loop until the next onResume.
        handler.removeCallbacks(tickRunnable);
        // The thread is not interrupted; it sees the flag after its current read and sleep, so a
        // slow getSmlData delays its exit.
        reading = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a repeated call harmless.
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
            stateSubscription = null;
        }
    }

    /**
     * Map gestures are off here too; a tap on the map opens the full screen map.
     */
    @Override
    public void onReady(AbstractMapController controller) {
        // A ready callback without a controller leaves nothing to configure.
        if (controller == null) {
            return;
        }
        controller.getControls().setGesturesEnabled(false);
        controller.setTapListener(new AbstractMapController.MapTapListener() {
            @Override
            public void onTap(GeoPoint location) {
                listener.onRecordingStopped();
            }
        });
    }

    /**
     * Reads the watch's current sample once a second on its own thread, since the SML call blocks.
     */
    private void startReading() {
        // A thread from an earlier resume that is still looping is reused by setting the flag
        // again, so a second reader is not started beside it.
        if (readerThread != null && readerThread.isAlive()) {
            reading = true;
            return;
        }
        reading = true;
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (reading) {
                        // parseSample fills a new set before this single volatile write, so the
                        // tick sees either the old set or the new one, never one half-filled.
                        watchSample = parseSample(deviceService.getSmlData(SAMPLE_QUERY));
                        // The sleep follows the read, so the first read happens at once.
                        Thread.sleep(TICK_DELAY);
                    }
                } catch (InterruptedException e) {
                    // Reading ends
                }
            }
        });
        readerThread.start();
    }

    /**
     * The watch reports heart rate in beats per second; 1.25 is 75 bpm. A missing or unreadable
     * value leaves the heart rate unset.
     */
    static MoveSampleSet parseSample(String sml) {
        // Returned as is for null input or any failure, so callers always get a non-null sample.
        MoveSampleSet sample = new MoveSampleSet();
        if (sml == null) {
            return sample;
        }
        try {
            // XPath string evaluation yields the text of the first HR element anywhere in the
            // reply, or an empty string when there is none.
            String hr = (String) XPathFactory.newInstance().newXPath()
                    .evaluate("//HR", new InputSource(new StringReader(sml)), XPathConstants.STRING);
            if (hr != null && !hr.isEmpty()) {
                // Example: "1.25" times 60 is 75.0, rounded to 75; "1.26" gives 75.6, rounded to
                // 76.
                sample.HeartRate = (int) Math.round(Double.parseDouble(hr) * 60);
            }
        } catch (Exception e) {
            // No usable sample
        }
        return sample;
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The volatile field is read once so all three displays in this tick use the same
            // sample.
            MoveSampleSet samples = watchSample;
            showMetric(topLeftMetric, samples, measurement1Value, measurement1Unit);
            showMetric(topRightMetric, samples, measurement2Value, measurement2Unit);
            // metricPageState is set only in onCreateView; the check covers a tick before that.
            if (metricPageState != null) {
                metricPageState.setTitleText(activityHelper.getMetricTitle(centerMetric));
                FormattedValue formatted = computeMetric(centerMetric, samples);
                // A null result (no centre metric) shows "--"; a null or empty value string also
                // shows "--".
                metricPageState.setValueText(formatted == null ? "--" : valueOrDash(formatted.getValue()));
                metricPageState.setUnitText(formatted == null ? "" : formatted.getUnit());
            }
            // Each run reschedules itself; only the removeCallbacks in onPause stops the loop.
            handler.postDelayed(this, TICK_DELAY);
        }
    };

    private void showMetric(MetricType metric, MoveSampleSet samples, TextView valueView, TextView unitView) {
        // The views are null before onCreateView, so the value view guards the update.
        if (valueView != null) {
            FormattedValue formatted = computeMetric(metric, samples);
            valueView.setText(formatted == null ? "--" : valueOrDash(formatted.getValue()));
            unitView.setText(formatted == null ? "" : formatted.getUnit());
        }
    }

    /**
     * TIME and DAYTIME come from the clock rather than the watch; every other metric is taken from
     * the sample.
     */
    private FormattedValue computeMetric(MetricType metricType, MoveSampleSet samples) {
        if (metricType == null) {
            return null;
        }
        if (metricType == MetricType.TIME) {
            // Elapsed time since startTime: opened at 10:00:00 and ticking at 10:05:30 gives a
            // period of 5 minutes 30 seconds.
            return formatter.format(metricType, 5, new Period(startTime, DateTime.now()));
        }
        if (metricType == MetricType.DAYTIME) {
            return formatter.format(metricType, 5, DateTime.now());
        }
        // Whatever MetricFormatter returns for a metric the sample lacks is shown; a null result
        // becomes "--".
        return metricFormatter.formatSample(samples, metricType);
    }

    private static String valueOrDash(String val) {
        // Null and empty both become "--"; any other string, even one of spaces, is shown as is.
        return val == null || "".equals(val) ? "--" : val;
    }
}
