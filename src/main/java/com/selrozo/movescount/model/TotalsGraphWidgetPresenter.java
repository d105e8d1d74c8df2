/*
 * Presents the training totals widget, which shows summed duration or distance per activity over
 * the last 30 days. generateStateJSON builds a Config from the moves adapter and user profile and
 * serialises it with Gson. It also records the combined duration, which onUpdateReady requires to
 * be above zero before it shows the totals labels. The graphType field is shared by the JSON
 * builder, the preference save and restore methods and the click listeners that switch metric and
 * call updateGraph. The callbacks returned by getInsightElementCallback trigger redraws when the
 * view reports it is initialised or its graph is ready.
 */
package com.selrozo.movescount.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.GraphCallbacks;
import com.selrozo.movescount.view.InsightElementView;
import com.selrozo.movescount.view.SelrozoTextView;
import com.selrozo.movescount.view.TrainingTotalsInsightElementView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TotalsGraphWidgetPresenter extends InsightElementPresenter<TrainingTotalsInsightElementView> {

    private final static String TAG = "TotalsGraphPresenter";
    /**
     * Selected metric; starts as DURATION and is changed by restorePreferences and by taps on the
     * totals labels.
     */
    private TrainingTotalsInsightElementView.TotalsMetric graphType;
    /**
     * Combined 30-day duration from the last generateStateJSON call; it is 0.0 until then, which
     * makes onUpdateReady fall back to the plain label layout.
     */
    private Double totalDuration;

    @Override
    protected final String logTag() {
        return TAG;
    }

    public TotalsGraphWidgetPresenter(UserProfile userProfile) {
        super(userProfile);
        graphType = TrainingTotalsInsightElementView.TotalsMetric.DURATION;
        totalDuration = 0.0;
    }

    public TrainingTotalsInsightElementView.TotalsMetric getGraphType() {
        return graphType;
    }

    public void setGraphType(TrainingTotalsInsightElementView.TotalsMetric graphType) {
        this.graphType = graphType;
    }

    @Override
    public final void savePreferences(Context context) {
        logTag();
        if (context != null) {
            SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(context);
            if (savedValues != null) {
                String.format("saving preferences: %s", graphType);
                savedValues.edit().putBoolean("TRAINING_TOTALS_IS_DURATION",
                        (graphType == TrainingTotalsInsightElementView.TotalsMetric.DURATION)).apply();
            }
        }
    }

    @Override
    public final void restorePreferences(Context context) {
        logTag();
        if (context != null) {
            SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(context);
            if (savedValues != null) {
                boolean graphTypeIsDuration = savedValues.getBoolean("TRAINING_TOTALS_IS_DURATION", true);
                if (graphTypeIsDuration) {
                    graphType = TrainingTotalsInsightElementView.TotalsMetric.DURATION;
                } else {
                    graphType = TrainingTotalsInsightElementView.TotalsMetric.DISTANCE;
                }
                String.format("restoring preferences: %s", graphType);
            }
        }
    }

    @Override
    public GraphCallbacks getInsightElementCallback() {
        logTag();
        return new GraphCallbacks() {
            @Override
            public void onInitComplete(String message) {
                updateGraph();
            }

            @Override
            public void onElementNameReady(String elementName) {
                logTag();
                //set element name
                InsightElementView view = getInsightElementView();

                if (view != null) {
                    //set header
                    view.setHeaderText(elementName);
                }
            }

            @Override
            public void onGraphReady(String message) {
                updateGraph();
            }

            // Chooses between two accessory layouts. The totals layout is used only when data
            // parses to a map holding both duration and distance and totalDuration is positive;
            // otherwise a single label layout replaces it. Values are rendered with their
            // toString, so a JSON number such as 12 read into a raw Map shows as "12.0".
            @Override
            public void onUpdateReady(String data) {
                TrainingTotalsInsightElementView view = getInsightElementView();

                if (view != null) {
                    //create map containing metadata
                    Gson gson = new Gson();
                    Map metaData = gson.fromJson(data, Map.class);

                    if (metaData != null &&
                            data != null &&
                            data.length() > 0 &&
                            totalDuration > 0.0 &&
                            metaData.get("duration") != null &&
                            metaData.get("distance") != null) {

                        //get total duration from the map
                        String metadataDuration = String.format("%s", metaData.get("duration"));

                        //get total distance from the map
                        String metadataDistance = String.format("%s", metaData.get("distance"));

                        // The accessory layout is inflated afresh on each update and the view's
                        // label fields are repointed to it; if the container is missing, the
                        // labels from an earlier update are reused.
                        ViewGroup accessoryView = (ViewGroup) view.findViewById(R.id.accessory_view);
                        if (accessoryView != null) {
                            LayoutInflater inflater = LayoutInflater.from(view.getContext());
                            View accessoryLayout = inflater.inflate(R.layout.insight_element_training_totals, null);

                            if (accessoryLayout != null) {
                                view.durationView = (SelrozoTextView) accessoryLayout.findViewById(R.id.duration_label);
                                view.distanceView = (SelrozoTextView) accessoryLayout.findViewById(R.id.distance_label);

                                view.setAccessoryView(accessoryLayout);
                            }
                        }

                        TrainingTotalsInsightElementView.TotalsMetric metric = graphType;

                        if (view.durationView != null && view.distanceView != null && metadataDuration != null && metadataDistance != null) {
                            view.durationView.setText(metadataDuration);
                            view.distanceView.setText(metadataDistance);

                            // The selected metric gets the primary text colour and the other
                            // metric the secondary one.
                            if (metric == TrainingTotalsInsightElementView.TotalsMetric.DURATION) {
                                //set duration to be prominent
                                view.durationView.setTextColor(view.getResources().getColor(R.color.selrozo_text));
                                view.distanceView.setTextColor(view.getResources().getColor(R.color.selrozo_text_secondary));
                            } else {
                                //set distance to be prominent
                                view.distanceView.setTextColor(view.getResources().getColor(R.color.selrozo_text));
                                view.durationView.setTextColor(view.getResources().getColor(R.color.selrozo_text_secondary));
                            }
                        }

                        //bind click listener to the duration view
                        view.setDurationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a label only changes graphType and redraws; the choice
                                // reaches the preferences only when savePreferences runs.
                                graphType = TrainingTotalsInsightElementView.TotalsMetric.DURATION;
                                updateGraph();
                            }
                        });

                        //bind click listener to the distance view
                        view.setDistanceOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                graphType = TrainingTotalsInsightElementView.TotalsMetric.DISTANCE;
                                updateGraph();
                            }
                        });

                    } else {
                        ViewGroup labelLayout = (ViewGroup) view.findViewById(R.id.accessory_view);

                        if (labelLayout != null) {
                            LayoutInflater inflater = LayoutInflater.from(view.getContext());
                            View helper = inflater.inflate(R.layout.insight_element_label, null);

                            view.setAccessoryView(helper);

                            if (helper != null) {
                                view.labelView = (SelrozoTextView) helper.findViewById(R.id.element_label);
                            }
                        }
                    }

                    // Runs on both branches, after the accessory view has been replaced.
                    view.requestElementName(getLanguage());
                }
            }
        };
    }

    /**
     * Per-activity values are keyed by ActivityID, so several moves of the same activity collapse
     * into one entry: moves with ActivityIDs 3, 3 and 5 give two data items. Deleted moves are
     * skipped. Iteration over the HashMap keys has no defined order, so the data items are not
     * sorted.
     */
    @Override
    public final String generateStateJSON() {
        //build config
        Config config = new Config();
        if (graphType == TrainingTotalsInsightElementView.TotalsMetric.DISTANCE) {
            config.graphType = "distance";
        }

        Map<Integer, Double> activityFunctionToActivityValueMap = new HashMap<>();

        //create map containing the sum for every activity that is not deleted
        for (int i = 0; i < movesAdapter.allMoves.size(); i++) {
            if (!movesAdapter.allMoves.get(i).IsDeleted) {
                Integer sportId = movesAdapter.allMoves.get(i).ActivityID;

                Double sumDuration = movesAdapter.getDurationLast30Days(Integer.toString(sportId));
                // Distance is converted to a Double so that both metrics share the map's value
                // type.
                Double sumDistance = Integer.valueOf(movesAdapter.getDistanceLast30Days(Integer.toString(sportId))).doubleValue();
                if (graphType == TrainingTotalsInsightElementView.TotalsMetric.DURATION) {
                    activityFunctionToActivityValueMap.put(sportId, sumDuration);
                } else {
                    activityFunctionToActivityValueMap.put(sportId, sumDistance);
                }
            }
        }

        //go through all ActivityIDs
        Set<Integer> keys = activityFunctionToActivityValueMap.keySet();

        for (Integer activityId : keys) {
            ActivityConfigData sampleActivity = new ActivityConfigData();
            sampleActivity.activityId = activityId;
            sampleActivity.value = activityFunctionToActivityValueMap.get(activityId);

            config.data.add(sampleActivity);
        }

        //get totals of all activities combined
        config.totalDuration = movesAdapter.getDurationLast30Days(null);
        config.totalDistance = Integer.valueOf(movesAdapter.getDistanceLast30Days(null)).doubleValue();

        // Saved for onUpdateReady, whose totals layout needs a positive value here; while it is
        // zero, the widget shows the plain label.
        totalDuration = config.totalDuration;

        String json = new Gson().toJson(config);
        return json;
    }

    /**
     * Gson turns the field names into JSON keys, so renaming a field changes what the graph
     * receives. As an inner class, it reads the presenter's userProfile and language when it is
     * constructed.
     */
    private class Config {
        public String unitSystem;
        public String graphType;
        public String language;
        public String maxAmountOfBars;
        public Double totalDuration = 0.0;
        public Double totalDistance = 0.0;
        public ArrayList<ActivityConfigData> data;

        public Config() {
            String.format("config: units = %s", userProfile.getUnits().name());
            if (userProfile.getUnits().isMetric()) {
                unitSystem = "metric";
            } else {
                unitSystem = "imperial";
            }

            // Default metric; generateStateJSON overwrites it only for DISTANCE.
            graphType = "duration";
            language = getLanguage();
            // Kept as a string, so it serialises as "4" rather than 4.
            maxAmountOfBars = "4";

            data = new ArrayList<>();
        }
    }

    /**
     * One bar entry; generateStateJSON overwrites both defaults for every entry it adds.
     */
    private class ActivityConfigData {
        public Integer activityId;
        public Double value;

        public ActivityConfigData() {
            activityId = 0;
            value = 0.0;
        }
    }
}
