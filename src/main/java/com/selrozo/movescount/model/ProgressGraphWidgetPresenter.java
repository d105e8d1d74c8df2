/*
 * Presents a progress graph for one activity at a time: it keeps current and comparison metric
 * lists keyed by activity id, shows one round icon button per activity, and serializes the
 * selected activity's data as JSON. setMetrics stores both maps, picks the first key as the
 * selection and rebuilds the buttons. A button click goes through setSelectedActivityId, which
 * recolors the buttons and calls updateGraph. The graph callbacks call updateGraph when the graph
 * initializes or becomes ready, and write the returned label and element name into the view.
 * generateStateJSON reads selectedActivityId and both maps, so its output reflects whatever
 * setMetrics and the last click left there.
 */
package com.selrozo.movescount.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.ArrayMap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.metric.Metric;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.GlyphIcon;
import com.selrozo.movescount.view.GraphCallbacks;
import com.selrozo.movescount.view.InsightElementView;
import com.selrozo.movescount.view.ProgressInsightElementView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controller for Progress graph
 */
public class ProgressGraphWidgetPresenter extends InsightElementPresenter<ProgressInsightElementView> {
    private static final String TAG = "ProgressPresenter";
    private final ActivityHelper activityHelper;

    /**
     * Root object that generateStateJSON serializes; Gson writes its public field names as the
     * JSON keys.
     */
    private class Config {
        public String language;
        public String unitSystem; // Metric, imperial
        public Integer activityId;
        public DataSet data;

        public Config() {
            if (userProfile.getUnits().isMetric()) {
                unitSystem = "metric";
            } else {
                unitSystem = "imperial";
            }
            // Starts empty; generateStateJSON replaces it with the selected activity's lists.
            data = new DataSet();
            language = getLanguage();
        }
    }

    /**
     * Pair of metric lists for one activity; both constructors leave neither list null, so the
     * JSON always carries both arrays, possibly empty.
     */
    private class DataSet {
        public List<Metric> currentMetrics;
        public List<Metric> comparisonMetrics;

        public DataSet(List<Metric> current, List<Metric> comparison) {
            // An empty input list is swapped for a new empty one, while a non-empty list is kept
            // by reference, not copied.
            if (current != null && current.size() > 0) {
                currentMetrics = current;
            } else {
                currentMetrics = new ArrayList<>();
            }
            if (comparison != null && comparison.size() > 0) {
                comparisonMetrics = comparison;
            } else {
                comparisonMetrics = new ArrayList<>();
            }
        }

        public DataSet() {
            comparisonMetrics = new ArrayList<>();
            currentMetrics = new ArrayList<>();
        }
    }

    /**
     * Starts as an empty map, but setMetrics may replace it with null, so every reader checks for
     * null.
     */
    private Map<Integer, List<Metric>> metrics; // Activity ID -> List of metrics
    /**
     * Keyed the same way as metrics; null until setMetrics runs.
     */
    private Map<Integer, List<Metric>> comparisonMetrics;
    /**
     * Buttons of the last container built by updateButtons; while null, updateIconStates does
     * nothing.
     */
    private List<View> iconButtons = null;
    /**
     * Key into both maps; stays at 3 until setMetrics finds a non-empty map or a button is
     * clicked.
     */
    private Integer selectedActivityId = 3;

    public ProgressGraphWidgetPresenter (UserProfile userProfile, ActivityHelper activityHelper) {
        super(userProfile);
        this.activityHelper = activityHelper;
        metrics = new ArrayMap<>();
    }

    /**
     * Either map may be null. generateStateJSON treats a null map as empty.
     */
    public void setMetrics(Map<Integer, List<Metric>> currentMetricMap, Map<Integer, List<Metric>> comparisonMetricMap) {
        metrics = currentMetricMap;
        comparisonMetrics = comparisonMetricMap;

        // Default to first key
        if (metrics != null) {
            Set<Integer> activityIds = metrics.keySet();
            if (activityIds.size() > 0) {
                // Which key is first depends on the iteration order of the map passed in; a null
                // or empty map keeps the previous selection.
                selectedActivityId = (Integer) activityIds.toArray()[0];
            }
        }
        // Runs even when metrics is null; updateButtons then builds a container with no buttons
        // and still hands it to the view.
        updateButtons();
    }

    private void updateIconStates (Integer activeActivityId) {
        if (iconButtons != null) {
            for (View button : iconButtons) {
                GlyphIcon iconView = (GlyphIcon) button.getTag();
                // mutate() gives this button its own drawable state, so changing its color does
                // not recolor other views that share the same background resource.
                GradientDrawable background = (GradientDrawable)button.getBackground().mutate();
                // Only the button whose icon tag holds the active id gets the activity's color;
                // every other button, and all of them when activeActivityId is null, gets the
                // neutral highlight color.
                if (iconView != null && activeActivityId != null && activeActivityId.equals(iconView.getTag())) {
                    // Compares Integer values, not references
                    background.setColor(activityHelper.getActivityColor(String.valueOf(activeActivityId)));
                } else {
                    background.setColor(context.getResources().getColor(R.color.selrozo_background_highlight_2));
                }
            }
        }
    }

    private void updateButtons () {
        // Create activity buttons
        ProgressInsightElementView graph = getInsightElementView();
        if (graph != null && context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so each call builds a new container.
            LinearLayout buttonContainer = (LinearLayout)inflater.inflate(R.layout.insight_element_progress, null);
            if (buttonContainer != null && metrics != null) {
                // Create buttons
                Set<Integer> activityIds = metrics.keySet();
                // Replaced rather than cleared, so later updateIconStates calls only touch buttons
                // in the new container.
                iconButtons = new ArrayList<>();
                for (Integer id: activityIds) {
                    String activityIdString = String.valueOf(id);
                    String activityName = activityHelper.getActivityNameById(activityIdString);
                    String activityGroupId = activityHelper.getActivityGroupId(activityIdString);
                    ActivityHeader header = new ActivityHeader(activityHelper, activityIdString, activityName, activityGroupId, false);
                    LinearLayout buttonLayout = (LinearLayout)inflater.inflate(R.layout.insight_element_progress_activity_button, null);
                    GlyphIcon icon = (GlyphIcon) buttonLayout.findViewById(R.id.item_icon_good);
                    icon.setIconId(header.getRoundIcon().getIconId());
                    // Tag chain read back by the click listener and updateIconStates: the button
                    // layout's tag holds the GlyphIcon, and the icon's tag holds the Integer
                    // activity id.
                    icon.setTag(id);
                    buttonLayout.setTag(icon);
                    iconButtons.add(buttonLayout);

                    // Add some margin for the buttons
                    Resources r = context.getResources();
                    // Each side is 4 dp converted to pixels by screen density: at density 2.0 this
                    // gives 8.0, rounded to an 8 px margin; at 1.5 it gives 6 px.
                    float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
                    float top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
                    float right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
                    float bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
                    buttonLayout.setLayoutParams(params);

                    buttonContainer.addView(buttonLayout);
                    buttonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Parse activity id
                            GlyphIcon icon = (GlyphIcon)v.getTag();
                            Integer activityId = (Integer)icon.getTag();
                            setSelectedActivityId(activityId);
                        }
                    });

                }
                // setMetrics has already chosen the selection before calling this method, so the
                // new buttons start in the right state.
                updateIconStates(selectedActivityId);
            }
            // Called whenever the view and context exist, even when no buttons were built.
            graph.setAccessoryView(buttonContainer);
        }
    }

    public void setSelectedActivityId (Integer activityId) {
        // Null and re-selecting the current activity are ignored, so clicking the highlighted
        // button does not redraw.
        if (activityId != null && !activityId.equals(selectedActivityId)) {
            selectedActivityId = activityId;
            updateIconStates(activityId);
            updateGraph();
        }
    }

    @Override
    protected final String logTag() {
        return TAG;
    }

    @Override
    public GraphCallbacks getInsightElementCallback() {
        logTag();
        return new GraphCallbacks() {

            @Override
            public void onInitComplete(String jsVersion) {
                updateGraph();
            }

            @Override
            public void onGraphReady(String graphName) {
                updateGraph();
            }

            @Override
            public void onUpdateReady(String value) {
                if (getInsightElementView() != null) {
                    getInsightElementView().setLabelText(value);
                    // The name is requested in the current language after the label is set; the
                    // answer arrives in onElementNameReady.
                    getInsightElementView().requestElementName(getLanguage());
                }
            }

            @Override
            public void onElementNameReady(String name) {
                logTag();
                InsightElementView insightElementView = getInsightElementView();
                if (insightElementView != null) {
                    insightElementView.setHeaderText(name);
                }
            }
        };
    }

    @Override
    public final void savePreferences(Context context) {
        logTag();
    }

    @Override
    public final void restorePreferences(Context context) {
        logTag();
    }

    @Override
    public final String generateStateJSON() {
        logTag();

        // Create config
        List<Metric> currentMetric = metrics != null ? metrics.get(selectedActivityId) : null;
        List<Metric> comparisonMetric = comparisonMetrics != null ? comparisonMetrics.get(selectedActivityId) : null;

        // Create JSON with GSON
        Config config = new Config();
        config.activityId = selectedActivityId;
        Gson gson = new Gson();
        config.data = new DataSet(currentMetric, comparisonMetric);
        return gson.toJson(config);
    }
}
