/*
 * Shows a vertical pager of activities to pick from before a move starts, together with a
 * heart-rate belt status icon, and reports the user's choice to the host Activity through
 * OnNewMoveListener. onAttach stores the host as the listener. onCreateView injects dependencies
 * through the host's ComponentSource, then builds the page labels from the user profile. onResume
 * may start a belt connection, registers for heart-rate callbacks and subscribes to belt state
 * changes to keep the icon current, and onPause undoes that registration and subscription.
 * onDestroyView disconnects the belt if it is still connected.
 */
package com.selrozo.movescount.recordmove.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrozo.movescount.HeatmapUrls;
import com.selrozo.movescount.adapter.ActivityNameAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorState;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class NewMoveFragment extends Fragment implements HeartRateManager.HeartRateListener {

    @Inject
    ActivityHelper activityHelper;

    @BindView(R.id.verticalviewpager)
    VerticalViewPager viewPager;

    @BindView(R.id.image_hrbelt_status_in_move)
    ImageView imageStatus;

    @Inject
    WatchList watchList;

    @Inject
    SettingsStore movePreferences;

    @Inject
    SensorStateManager hrBeltManager;

    @Inject
    SensorConnector sensorConnector;

    @Inject
    WatchStateStore pairingState;

    @Inject
    UserProfile userProfile;

    @Inject
    HeartRateManager sensorManager;

    private ActivityNameAdapter activityPagerAdapter;

    /**
     * True only between onResume and onPause. Callbacks check it so the icon is not redrawn while
     * the fragment is paused.
     */
    private boolean isOnForeground = false;
    private OnNewMoveListener listener;
    /**
     * Set when the status icon is tapped and cleared again on every onResume.
     */
    private boolean hrBeltPressed = false;
    /**
     * A new subscription is created in each onResume and ended in onPause, so onPause relies on
     * onResume having run first.
     */
    private rx.Subscription statusSubscription;

    public NewMoveFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_move, container, false);
        ButterKnife.bind(this, view);

        {   // Inject dependencies from Dagger
            Activity activity = this.getActivity();
            // The host Activity must implement ComponentSource, or view creation throws. Injection
            // has to finish before userProfile is read on the next lines.
            if(activity instanceof ComponentSource) {
                ComponentSource componentSource = (ComponentSource) activity;
                componentSource.get().inject(this);
            } else {
                throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
            }
        }

        // The activity ids are derived from a new list holding the profile's activities, not from
        // the profile's own list.
        final ArrayList activities = new ArrayList<>(userProfile.getActivities());
        final List<String> activityIds = activityHelper.getAllActivityIds(activities);

        WatchState watchState = pairingState.getState();
        // The "secondscreen" label is added only when the watch is both connected and PAIRED.
        // onNextClicked treats that label as the second-screen choice rather than as an activity
        // id.
        if(watchState.isConnected() && watchState.pairingState == WatchState.PairingState.PAIRED) {
            activityIds.add("secondscreen");
        }

        // String.valueOf turns each int level into a string so it can match the string ids.
        // List.remove(Object) drops only the first equal entry and ignores levels that are absent.
        for(int filtered : HeatmapUrls.tileLevels) {
            activityIds.remove(String.valueOf(filtered));
        }

        activityPagerAdapter = new ActivityNameAdapter(getActivity(), activityHelper, activityIds);

        viewPager.setClipToPadding(false);
        // This keeps up to 10 pages on each side of the current one alive rather than recreating
        // them while the user scrolls.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(activityPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageScrollStateChanged(int state) {}
            @Override
            public final void onPageSelected(int position) {}

            @Override
            public final void onPageScrolled(int position, float offset, int offsetPixels) {
                // The adapter receives the page index and the scroll fraction on every scroll
                // step, so it can adjust page appearance continuously. Selection and state changes
                // are ignored.
                activityPagerAdapter.applyPageOffset(position, offset);
            }
        });

        return view;
    }

    @OnClick(R.id.image_hrbelt_status_in_move)
    public void hrBeltImageViewClicked() {
        hrBeltPressed = true;
        // listener is set in onAttach and cleared in onDetach, so a click is expected only while
        // the fragment is attached.
        listener.onHrBeltSetupRequested();
    }

    @OnClick(R.id.button_next)
    public void onNextClicked() {
        int current = viewPager.getCurrentItem();
        // The label of the page currently shown decides the callback. "secondscreen" goes to
        // onSecondScreenSelected, and any other label is passed on as an activity id.
        String label = activityPagerAdapter.getLabel(current);
        if (label.equals("secondscreen")) {
            listener.onSecondScreenSelected();
        } else {
            listener.onActivitySelected(label);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        String mac = sensorManager.getMacAddress();
        // A disconnect is attempted only when a non-empty MAC address is known and the belt
        // reports connected. Success does nothing, and failure is only logged.
        if (mac != null && !"".equals(mac) && hrBeltManager.getState().isConnected()) {
            sensorConnector.disconnect(mac).subscribe(rx.functions.Actions.empty(), new rx.functions.Action1() {
                @Override
                public final void call(Object t) {
                    Throwable e = (Throwable) t;
                    Log.w("NewMoveFragment", "Disconnecting sensor failed: " + e.toString(), e);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnNewMoveListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewMoveListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation event is logged only when the fragment's user-visible hint is set.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to StartMoveView");
        }

        isOnForeground = true;
        hrBeltPressed = false;

        String mac = sensorManager.getMacAddress();
        boolean valid = mac != null && !"".equals(sensorManager.getMacAddress());
        String hrName = movePreferences.getHrBeltName();
        boolean hasHrName = hrName != null && !"".equals(hrName);
        // A connection starts when the belt mode is None or the belt is not connected, and both
        // the MAC address and the saved belt name are non-empty. For example, mode not None with
        // the belt already connected skips the connect. An empty name skips it regardless of mode.
        if((movePreferences.getHrBeltMode() == SettingsStore.HeartRateBeltMode.None || !hrBeltManager.getState().isConnected()) && valid && hasHrName) {
            sensorConnector.connect(movePreferences.getHrBeltName(), sensorManager.getMacAddress())
                    .subscribe(rx.functions.Actions.empty(), new rx.functions.Action1() {
                        @Override
                        public final void call(Object t) {
                            Throwable e = (Throwable) t;
                            Log.w("NewMoveFragment", "Connecting sensor failed: " + e.toString(), e);
                        }
                    });
        }

        // The icon is drawn once now and again on each later state emission. This way it is
        // correct even before the first emission arrives.
        updateStatusIcon();
        sensorManager.addListener(this);

        // Emissions are moved to the main thread because updateStatusIcon changes a view. The
        // callback also checks isOnForeground and the attached activity, because updateStatusIcon
        // needs getActivity.
        statusSubscription = hrBeltManager.observeStates()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public final void call(Object state) {
                        if (isOnForeground && getActivity() != null) {
                            updateStatusIcon();
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnForeground = false;

        String mac = sensorManager.getMacAddress();
        if (mac != null && !"".equals(mac)) {
            if (!hrBeltPressed && hrBeltManager.getState().isConnected()) {
                hrBeltPressed = false;
            }
        }
        sensorManager.removeListener(this);
        // Ending the subscription stops icon updates while paused. Each onResume replaces the
        // field with a new subscription.
        statusSubscription.unsubscribe();
    }

    @Override
    public void onHeartRateData(final int heartRate, final int rrIntervalInMs, final int deltaInMilliseconds, final int durationInMS) {
    }

    @Override
    public void onConnectionChanged(final int connected) {
        new StringBuilder("OnHRSStateChanged: state: ").append(connected).append(", isOnForeground: ").append(isOnForeground);
        // Connection changes from the heart-rate manager refresh the icon only while in the
        // foreground. The listener is removed in onPause anyway.
        if (isOnForeground) {
            updateStatusIcon();
        }
    }

    @Override
    public void onDeviceInfoChanged() {
    }

    /**
     * Bluetooth off takes priority over the connection state. So a state with Bluetooth off always
     * shows the Bluetooth-off drawable whatever isConnected returns. The fragment must be
     * attached, because the drawables come from getActivity().
     */
    private void updateStatusIcon() {
        SensorState state = hrBeltManager.getState();
        if (!state.bluetoothOn) {
            imageStatus.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.status_bluetoothoff));
        } else if (state.isConnected()) {
            imageStatus.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.status_hr_connected));
        } else {
            imageStatus.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.status_hr_not_connected));
        }
    }

    /**
     * The host Activity must implement this interface, or onAttach throws. Within the shown code,
     * this fragment calls the activity, second-screen and belt-setup methods. The camera and
     * detail fragments call onCameraPreviewClicked and onMetricValueSelected.
     */
    public interface OnNewMoveListener {

        public void onActivitySelected(String selected);

        public void onSecondScreenSelected();
        public void onHrBeltSetupRequested();

        public void onRecordingStarted();
        public void onRecordingPaused();
        public void onRecordingResumed();
        public void onRecordingStopped();
        public void onMoveStarted(DateTime startTime, String activityId);

        public void onCameraPreviewClicked();

        public void onMetricSelected(int column, MetricTypes.MetricType metric);
        public void onMetricValueSelected(int column, MetricTypes.MetricType metric, String metricValue);
    }

}
