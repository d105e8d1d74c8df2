/*
 * Builds a single-choice list of metric titles for one activity and reports the tapped metric.
 * newInstance stores the activity id, slot and current metric in the arguments. onCreateView
 * injects the three dependencies, filters the activity's metrics with selectableMetrics, and
 * checks the current metric if it is in the list. The metric list and the title list are built in
 * the same order, so one list position indexes both.
 */
package com.selrozo.movescount.recordmove.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.model.MetricTypes.MetricType;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which metric one display slot of the recording screen shows. The slot number
 * is the one the recording screen reported (1 top right, 2 top left, anything else the centre).
 * The choice goes to the host through onMetricSelected, and the screen closes.
 */
public class RecordMoveSelectionFragment extends Fragment {

    /**
     * Argument keys; newInstance writes them and onCreateView reads them, so each pair must match.
     */
    private static final String ARG_ACTIVITY_ID = "activityId";
    private static final String ARG_SLOT = "metricSlot";
    private static final String ARG_CURRENT_METRIC = "currentMetric";

    BluetoothPairingManager pairingManager;
    HeartRateManager heartRateManager;
    ActivityHelper activityHelper;

    private NewMoveFragment.OnNewMoveListener listener;

    public RecordMoveSelectionFragment() {
    }

    /**
     * currentMetric may be null or missing from the filtered list; then no item starts checked.
     */
    public static RecordMoveSelectionFragment newInstance(String activityId, int slot, MetricType currentMetric) {
        RecordMoveSelectionFragment fragment = new RecordMoveSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTIVITY_ID, activityId);
        args.putInt(ARG_SLOT, slot);
        args.putSerializable(ARG_CURRENT_METRIC, currentMetric);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach when the host lacks the listener, before any list tap could need it.
            listener = (NewMoveFragment.OnNewMoveListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewMoveListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Injection comes first because selectableMetrics and the title lookup use the injected
        // fields.
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Parent Activity does not implement ComponentSource!");
        }
        ((ComponentSource) activity).get().inject(this);

        final String activityId = getArguments().getString(ARG_ACTIVITY_ID);
        final int slot = getArguments().getInt(ARG_SLOT);
        // Read back with a cast; indexOf below compares it with equals against the list.
        final MetricType currentMetric = (MetricType) getArguments().getSerializable(ARG_CURRENT_METRIC);

        // Title i belongs to metric i, which the click handler relies on.
        final List<MetricType> metrics = selectableMetrics(activityId);
        List<String> titles = new ArrayList<>();
        for (MetricType metric : metrics) {
            titles.add(activityHelper.getMetricTitle(metric));
        }

        ListView listView = new ListView(activity);
        // The recording screen stays underneath, so the list gets the window background.
        TypedArray background = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        listView.setBackground(background.getDrawable(0));
        // Releases the TypedArray once its single drawable is read.
        background.recycle();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, titles));
        // indexOf gives -1 when the current metric was filtered out or is null, and nothing is
        // checked then.
        int currentPosition = metrics.indexOf(currentMetric);
        if (currentPosition >= 0) {
            listView.setItemChecked(currentPosition, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes metrics directly because the titles were added in the same
                // order.
                listener.onMetricSelected(slot, metrics.get(position));
                // Closes the list after reporting, going back to the screen below.
                getFragmentManager().popBackStack();
            }
        });
        return listView;
    }

    /**
     * The activity's metrics. Heart rate metrics are offered only while Bluetooth is on and a
     * heart rate belt is known, since nothing else can deliver them.
     */
    private List<MetricType> selectableMetrics(String activityId) {
        // Checked once when the list is built, so turning Bluetooth on while the list is open adds
        // no heart rate entries.
        boolean heartRateAvailable = pairingManager.isBluetoothEnabled() && If.notEmpty(heartRateManager.getMacAddress());
        List<MetricType> metrics = new ArrayList<>();
        for (MetricType metric : activityHelper.getActivityMetrics(activityId)) {
            // Metrics other than heart rate always pass, and the activity's order is kept.
            if (heartRateAvailable || !isHeartRateMetric(metric)) {
                metrics.add(metric);
            }
        }
        return metrics;
    }

    private static boolean isHeartRateMetric(MetricType metric) {
        // Only these four are filtered out; every other metric is kept whether or not a belt is
        // known.
        return metric == MetricType.HEARTRATE || metric == MetricType.AVG_HEARTRATE
                || metric == MetricType.MIN_HEARTRATE || metric == MetricType.PEAK_HEARTRATE;
    }
}
