/*
 * Drives the record-move screen. A five-state machine (stopped, countdown, started, paused,
 * finished) switches the visibility of buttons and panels and reports state changes through the
 * host's OnNewMoveListener. A Handler tick runs every second: it counts down 3, 2, 1 before
 * starting, and otherwise refreshes three metric displays from the TrackingService's current
 * samples. Heart-rate input is started in onCreateView according to the saved belt mode and
 * stopped mode by mode in onDestroyView. A small map with gestures disabled gets its controller in
 * onReady and is redrawn on each location update.
 */
package com.selrozo.movescount.recordmove.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.HeartRateManager.HeartRateListener;
import com.selrozo.movescount.manager.HrReadingTask;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.maps.AbstractMapController;
import com.selrozo.movescount.maps.AbstractMapController.Anchor;
import com.selrozo.movescount.maps.AbstractMapController.ControllerReadyListener;
import com.selrozo.movescount.maps.GeoPoint;
import com.selrozo.movescount.maps.MarkerData;
import com.selrozo.movescount.maps.PolylineData;
import com.selrozo.movescount.model.MetricTypes.MetricType;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.recordmove.activity.RecordMoveActivity;
import com.selrozo.movescount.recordmove.adapter.RecordMovePagerAdapter;
import com.selrozo.movescount.recordmove.fragment.NewMoveFragment.OnNewMoveListener;
import com.selrozo.movescount.service.TrackingService;
import com.selrozo.movescount.service.TrackingService.LocationCallback;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.SettingsStore.HeartRateBeltMode;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class RecordMoveFragment extends Fragment implements HeartRateListener, ControllerReadyListener, LocationCallback {

    /**
     * State codes held in state; within this class only setState assigns it, and each case sets
     * which buttons and panels are visible.
     */
    static final int STATE_STOPPED = 0;
    static final int STATE_COUNTDOWN = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PAUSED = 3;
    static final int STATE_FINISHED = 4;

    private static final String ARG_KEY_ACTIVITY_ID = "activityId";
    /**
     * Seconds shown before recording starts; the countdown shows 3, 2, 1 and starts recording on
     * the tick after 1.
     */
    private static final int COUNTDOWN_DELAY = 3;
    /**
     * Milliseconds between ticks.
     */
    private final int tickDelay = 1000;
    private int countdownSeconds = COUNTDOWN_DELAY;
    /**
     * Latest samples, copied from the service on each tick and each location update.
     */
    private MoveSampleSet sampleSet = new MoveSampleSet();

    private AbstractMapController map;
    private OnNewMoveListener listener;
    private TrackingService trackingService;
    /**
     * Filled by RecordMoveFragmentInjector through the activity's component in onCreateView, and
     * null before that.
     */
    SensorConnector sensorConnector;
    HeartRateManager heartRateManager;
    SettingsStore sensorSettings;
    SelrozoFormatter formatter;
    MetricFormatter metricProvider;
    ActivityHelper activityHelper;

    /**
     * Activity id read from the arguments; it picks the three displayed metrics and is passed to
     * the listener.
     */
    public String activityId;
    public MetricType topLeftMetric;
    public MetricType topRightMetric;
    public MetricType centerMetric;

    private TextView measurement1Value;
    private TextView measurement2Value;
    private TextView measurement1Unit;
    private TextView measurement2Unit;
    private TextView countdownText;
    private TextView gpsIndicator;

    private ViewPager viewPager;

    private Button startButton;
    private Button backButton;
    private Button cancelButton;
    private Button pauseButton;
    private Button resumeButton;
    private Button finishButton;

    /**
     * Center metric page taken from the pager adapter; the ticker writes its title, value and
     * unit.
     */
    public RecordMoveDetailFragment metricPageState;

    private View countdownContainer;
    private View recordContainer;
    private View viewpagerContainer;

    /**
     * Set on the first switch to STATE_STARTED and kept through pauses, so elapsed time counts
     * from the first start, paused time included.
     */
    public DateTime startTime;
    public int state = STATE_STOPPED;
    /**
     * Guards the one-time start report to the listener.
     */
    private boolean trackingStarted = false;
    /**
     * Marker last placed for the user, removed before each new one is placed.
     */
    private MarkerData locationOverlay;

    public RecordMoveFragment() {
    }

    public static RecordMoveFragment newInstance(String moveidAtStart) {
        RecordMoveFragment fragment = new RecordMoveFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so it survives recreation; onCreateView reads it back.
        args.putString(ARG_KEY_ACTIVITY_ID, moveidAtStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_move, container, false);
        Activity activity = getActivity();
        // Injection goes through the activity's component, so a host that is not a ComponentSource
        // is rejected before any injected field is used.
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }
        ((ComponentSource) activity).get().inject(this);
        // Without arguments, the activity id and all three metrics stay null.
        if (getArguments() != null) {
            activityId = getArguments().getString(ARG_KEY_ACTIVITY_ID);
            topLeftMetric = activityHelper.getTopLeftDisplayMetric(activityId);
            topRightMetric = activityHelper.getTopRightDisplayMetric(activityId);
            centerMetric = activityHelper.getCenterDisplayMetric(activityId);
        }
        // Order matters: sensor setup needs the injected settings, and createFragments and
        // createViews need the metrics read above. createViews ends with setState(STATE_STOPPED),
        // which starts the ticker.
        connectToSensorService();
        createFragments(view);
        createViews(view);
        // Added with each view, since onDestroyView removes it.
        if (trackingService != null) {
            trackingService.addListener(this);
        }
        return view;
    }

    private void connectToSensorService() {
        new StringBuilder("onCreateView: HRBeltMode: ").append(sensorSettings.getHrBeltMode())
                .append(", SENSOR_HR: true");
        // Smart mode starts a background reader thread, and LimitedSmart and Direct both start
        // notifications through the manager. Any other mode connects through SensorConnector, and
        // only when both a belt name and a MAC address are known.
        if (sensorSettings.getHrBeltMode() == HeartRateBeltMode.Smart) {
            HeartRateManager manager = heartRateManager;
            String beltName = sensorSettings.getHrBeltName();
            String macAddress = heartRateManager.getMacAddress();
            new StringBuilder("XXX startReadingSMLHR() name: ").append(beltName).append(", bleMAC: ").append(macAddress);
            // The reader polls the belt over SML once a second until stopReadingSmlHr() stops it.
            HrReadingTask reader = new HrReadingTask(manager, macAddress);
            manager.sensorThread = new Thread(reader);
            manager.sensorThread.start();
        } else if (sensorSettings.getHrBeltMode() == HeartRateBeltMode.LimitedSmart) {
            heartRateManager.startReceivingHr(sensorSettings.getHrBeltName(), heartRateManager.getMacAddress());
        } else if (sensorSettings.getHrBeltMode() == HeartRateBeltMode.Direct) {
            heartRateManager.startReceivingHr(sensorSettings.getHrBeltName(), heartRateManager.getMacAddress());
        } else if (sensorSettings.getHrBeltName() == null || "".equals(sensorSettings.getHrBeltName())
                || heartRateManager.getMacAddress() == null || "".equals(heartRateManager.getMacAddress())) {
            // no hr belt paired
        } else {
            // connect the paired HR belt
            sensorConnector.connect(sensorSettings.getHrBeltName(), heartRateManager.getMacAddress())
                    .subscribe(rx.functions.Actions.empty(), new rx.functions.Action1() {
                        // Connection failures are only logged; the screen keeps working without a
                        // belt.
                        @Override public void call(Object o) {
                            Throwable t = (Throwable) o;
                            Log.w("RecordMoveFragment", "Failed to connect sensor: " + t.toString(), t);
                        }
                    });
        }
        // Registered in every mode, including when no belt is paired; onDestroyView removes it.
        heartRateManager.addListener(this);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackingService = ((RecordMoveActivity) getActivity()).trackingService;
        // popBackStack is asynchronous, so onCreate goes on to hide the action bar. onCreateView
        // then skips listener registration because the service is null.
        if (trackingService == null) {
            // tracking service isn't available
            getFragmentManager().popBackStack();
        }
        // Assumes an AppCompatActivity host; the support action bar is hidden so the recording
        // screen has the full height.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void createFragments(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.record_move_viewpager);
        // Keeps up to three pages alive on each side, so the center metric page keeps its views
        // while other pages are shown.
        viewPager.setOffscreenPageLimit(3);

        FragmentManager childFragmentManager = getChildFragmentManager();
        Activity activity = getActivity();
        RecordMovePagerAdapter adapter = new RecordMovePagerAdapter(childFragmentManager, this);
        viewPager.setAdapter(adapter);
        metricPageState = adapter.moveInfoFragment;
        // Relies on centerMetric and activityId having been read from the arguments before this
        // call.
        metricPageState.metricType = centerMetric;
        metricPageState.metricValue = activityId;
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.record_page_indicator);
        indicator.setViewPager(viewPager);
    }

    private void createViews(View view) {
        backButton = (Button) view.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancel is visible only during the countdown. Going back to stopped restarts the
                // ticker, which drops the pending countdown tick.
                setState(STATE_STOPPED);
            }
        });
        startButton = (Button) view.findViewById(R.id.button_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The start button stays visible during the countdown, so a second press skips the
                // rest of the countdown and starts at once.
                if (state == STATE_STOPPED) {
                    setState(STATE_COUNTDOWN);
                } else {
                    setState(STATE_STARTED);
                }
            }
        });
        pauseButton = (Button) view.findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setState(STATE_PAUSED);
            }
        });
        resumeButton = (Button) view.findViewById(R.id.button_resume);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setState(STATE_STARTED);
            }
        });
        gpsIndicator = (TextView) view.findViewById(R.id.indicator_gps);
        countdownContainer = view.findViewById(R.id.countdown_container);
        countdownText = (TextView) view.findViewById(R.id.countdown_text);
        finishButton = (Button) view.findViewById(R.id.button_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setState(STATE_FINISHED);
            }
        });
        recordContainer = view.findViewById(R.id.record_container);
        viewpagerContainer = view.findViewById(R.id.viewpager_container);
        measurement1Value = (TextView) view.findViewById(R.id.record_measurement_1);
        measurement1Unit = (TextView) view.findViewById(R.id.record_measurement_1_unit);
        view.findViewById(R.id.left_measurement_container).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Forwards the tapped metric and the activity id to the host; listener is set in
                // onAttach.
                listener.onMetricValueSelected(2, topLeftMetric, activityId);
            }
        });
        measurement2Value = (TextView) view.findViewById(R.id.record_measurement_2);
        measurement2Unit = (TextView) view.findViewById(R.id.record_measurement_2_unit);
        view.findViewById(R.id.right_measurement_container).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onMetricValueSelected(1, topRightMetric, activityId);
            }
        });

        // Every new view starts in the stopped layout, and state is reset to stopped.
        setState(STATE_STOPPED);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (trackingService != null) {
            trackingService.removeListener(this);
        }
        // Heart-rate input is stopped mode by mode, matching how it was started. In Smart mode
        // both the reader and the notifications are stopped when their flags show them running.
        heartRateManager.removeListener(this);

        // stop heart rate readings
        if (sensorSettings.getHrBeltMode() == HeartRateBeltMode.Smart) {
            if (heartRateManager.sensorRunning) {
                heartRateManager.getMacAddress();
                heartRateManager.stopReadingSmlHr();
            }
            if (heartRateManager.hrNotificationsEnabled) {
                heartRateManager.stopReceivingHr(heartRateManager.getMacAddress());
            }
        } else if (sensorSettings.getHrBeltMode() == HeartRateBeltMode.LimitedSmart) {
            if (heartRateManager.hrNotificationsEnabled) {
                heartRateManager.stopReceivingHr(heartRateManager.getMacAddress());
            }
        } else if (sensorSettings.getHrBeltMode() == HeartRateBeltMode.Direct) {
            if (heartRateManager.hrNotificationsEnabled) {
                heartRateManager.stopReceivingHr(heartRateManager.getMacAddress());
            }
        }
    }

    /**
     * Removes pending ticks while the fragment is not in the foreground. onResume restarts the
     * ticker in STATE_COUNTDOWN and STATE_STARTED, so a countdown left on the way goes on.
     */
    @Override public void onPause() {
        super.onPause();
        stopTicker();
    }

    @Override public void onResume() {
        super.onResume();
        // Logs the screen view only when the fragment is visible to the user.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to TrackMoveView");
        }
        // Paused and stopped screens are not ticked again here, so their displays stay unchanged
        // until the next state change.
        if (state == STATE_STARTED || state == STATE_COUNTDOWN) {
            startTicker();
        }
    }

    @Override public void onHeartRateData(int index, int bpm, int realBpm, int userMaxBpm) {
    }

    @Override public void onConnectionChanged(int state) {
    }

    @Override public void onDeviceInfoChanged() {
    }

    @Override public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnNewMoveListener; the rethrown exception names the
            // activity.
            listener = (OnNewMoveListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNewMoveListener");
        }
    }

    @SuppressLint("Assert") private void setState(int nextState) {
        // Each case sets state before starting or stopping the ticker, because the tick reads
        // state to choose between countdown and metric work.
        switch (nextState) {
            case STATE_STOPPED:
                state = nextState;
                startTicker();
                resumeButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                recordContainer.setVisibility(View.VISIBLE);
                viewpagerContainer.setVisibility(View.VISIBLE);
                countdownContainer.setVisibility(View.INVISIBLE);
                break;
            case STATE_COUNTDOWN:
                state = nextState;
                // Reset here so a cancelled countdown starts again from 3.
                countdownSeconds = COUNTDOWN_DELAY;
                startTicker();
                countdownContainer.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                recordContainer.setVisibility(View.INVISIBLE);
                viewpagerContainer.setVisibility(View.INVISIBLE);
                break;
            case STATE_STARTED:
                // The assert runs only when assertions are enabled; otherwise any prior state is
                // accepted.
                assert state == STATE_STOPPED
                        || state == STATE_COUNTDOWN || state == STATE_PAUSED;
                // Only the first start sets startTime; resuming keeps it.
                if (startTime == null) {
                    startTime = DateTime.now();
                }
                state = nextState;
                startTicker();
                // The first start logs analytics and reports the start time and activity id;
                // trackingStarted keeps that report from being repeated.
                if (!trackingStarted) {
                    Analytics.logEvent("Move Tracking Started");
                    listener.onMoveStarted(DateTime.now(), activityId);
                    trackingStarted = true;
                } else {
                    this.listener.onRecordingPaused();
                }
                resumeButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                recordContainer.setVisibility(View.VISIBLE);
                viewpagerContainer.setVisibility(View.VISIBLE);
                countdownContainer.setVisibility(View.INVISIBLE);
                break;
            case STATE_PAUSED:
                assert state == STATE_STARTED;
                state = nextState;
                // Ticks stop, so the displayed metrics freeze while paused.
                stopTicker();
                listener.onRecordingStarted();
                resumeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                recordContainer.setVisibility(View.VISIBLE);
                viewpagerContainer.setVisibility(View.VISIBLE);
                countdownContainer.setVisibility(View.INVISIBLE);
                break;
            case STATE_FINISHED:
                assert state == STATE_STARTED;
                // This case changes no visibility; it only stops the ticker, logs the event and
                // calls the listener.
                state = nextState;
                stopTicker();
                Analytics.logEvent("Move Tracked");
                this.listener.onRecordingResumed();
                break;
        }
    }

    private void startTicker() {
        // Drops any pending tick and then posts one that runs at once. Without the service no tick
        // is posted, so neither the countdown nor the metrics advance.
        stopTicker();
        if (trackingService != null) {
            handler.postDelayed(tickRunnable, 0);
        }
    }

    private void stopTicker() {
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Created with the looper of the thread that constructs the fragment, so ticks run on that
     * thread.
     */
    final Handler handler = new Handler();

    final Runnable tickRunnable = new Runnable() {
        @Override public void run() {
            // Countdown trace: successive ticks show 3, 2 and then 1, one second apart; the fourth
            // tick finds 0 and switches to started.
            if (state == STATE_COUNTDOWN) {
                if (countdownSeconds == 0) {
                    setState(STATE_STARTED);
                } else {
                    countdownText.setText(String.valueOf(countdownSeconds));
                    countdownSeconds--;
                }
            } else if (trackingService != null) {
                // Reads the service's current samples on each tick. Each display shows -- with an
                // empty unit when no value is formatted.
                sampleSet = trackingService.currentSamples;
                MoveSampleSet samples = sampleSet;
                if (measurement1Value != null) {
                    FormattedValue formatted = computeMetric(topLeftMetric, samples);
                    measurement1Value.setText(formatted == null ? "--" : valueOrDash(formatted.getValue()));
                    measurement1Unit.setText(formatted == null ? "" : formatted.getUnit());
                }
                if (measurement2Value != null) {
                    FormattedValue formatted = computeMetric(topRightMetric, samples);
                    measurement2Value.setText(formatted == null ? "--" : valueOrDash(formatted.getValue()));
                    measurement2Unit.setText(formatted == null ? "" : formatted.getUnit());
                }
                if (metricPageState != null) {
                    metricPageState.setTitleText(activityHelper.getMetricTitle(centerMetric));
                    FormattedValue formatted = computeMetric(centerMetric, samples);
                    metricPageState.setValueText(formatted == null ? "--" : valueOrDash(formatted.getValue()));
                    metricPageState.setUnitText(formatted == null ? "" : formatted.getUnit());
                }
            }
            // Reschedules itself every tickDelay ms in every branch; only stopTicker ends the
            // loop.
            handler.postDelayed(this, tickDelay);
        }
    };

    @Override public void onReady(AbstractMapController controller) {
        map = controller;
        if (map != null) {
            // The small map ignores gestures; a tap is passed on to the listener instead.
            map.getControls().setGesturesEnabled(false);
        }
        if (trackingService != null && map != null) {
            GeoPoint lastPosition = trackingService.getCurrentPosition();
            if (lastPosition != null) {
                map.clearOverlays();
                map.moveToPoint(lastPosition);
            }
        }

        map.setTapListener(new AbstractMapController.MapTapListener() {
            @Override public void onTap(GeoPoint location) {
                listener.onRecordingStopped();
            }
        });
    }

    @Override public void onLocationUpdate(Location location) {
        if (location == null || map == null) {
            return;
        }
        // Any fix makes the GPS indicator fully opaque.
        gpsIndicator.setAlpha(1f);
        GeoPoint currentPos = new GeoPoint(location.getLatitude(), location.getLongitude());
        map.clearOverlays();
        // draw route line if moving (= has started and not paused)
        if (state == STATE_STARTED && trackingService != null) {
            PolylineData route = trackingService.mapRoute;
            if (route != null && route.points != null && !route.points.isEmpty()) {
                route.color = Color.RED;
                route.width = 8;
                map.drawRoute(route, 0, 0);
            }
        }
        if (locationOverlay != null) {
            map.removeMarker(locationOverlay);
        }
        MarkerData userLocation = new MarkerData();
        userLocation.position = currentPos;
        locationOverlay = userLocation;
        map.placeMarker(
                locationOverlay, R.drawable.iconmapuserlocation,
                EnumSet.of(Anchor.HCENTER, Anchor.VCENTER));
        // Unlike the full-screen map, this map recenters on every fix.
        map.moveToPoint(currentPos);
        sampleSet = trackingService.currentSamples;
    }

    private static String valueOrDash(String val) {
        // Null or empty values are shown as --.
        return val == null || "".equals(val) ? "--" : val;
    }

    private FormattedValue computeMetric(MetricType metricType, MoveSampleSet samples) {
        FormattedValue formatted;
        // TIME and DAYTIME need no samples, so they are formatted even when samples is null. Any
        // other metric gives null in that case, and callers show that as --.
        if (metricType == MetricType.TIME) {
            // Elapsed time runs from startTime, the first start, until now.
            Period elapsed = new Period(startTime, DateTime.now());
            formatted = formatter.format(metricType, 5, elapsed);
        } else if (metricType == MetricType.DAYTIME) {
            formatted = formatter.format(metricType, 5, DateTime.now());
        } else if (samples == null) {
            formatted = null;
        } else if (metricType == MetricType.AVG_SPEED) {
            Period elapsed = new Period(startTime, DateTime.now());
            float speed;
            if (samples.Distance == null) {
                speed = 0f;
            } else {
                // Metres over whole seconds, e.g. 1000 over 300 s gives 3.33. At zero seconds,
                // speed stays 0 instead of dividing by zero.
                int seconds = elapsed.toStandardSeconds().getSeconds();
                // no speed before the first full second
                speed = seconds == 0 ? 0f : samples.Distance.floatValue() / seconds;
            }
            formatted = formatter.format(metricType, null, speed);
        } else {
            // All other metrics are read from the samples by the metric formatter.
            formatted = metricProvider.formatSample(samples, metricType);
        }
        return formatted;
    }

}
