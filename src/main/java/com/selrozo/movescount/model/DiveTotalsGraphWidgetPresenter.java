/*
 * Drives a dive totals insight element: it offers a button for each of the two dive activity ids,
 * 51 and 52, that has moves, tracks which one is selected, and serializes the totals for the
 * graph. onMovesAdapterSet picks the available ids and a valid selection, then updateButtons
 * builds the button row; a click goes through setSelectedActivityId, which recolors the buttons
 * and asks for a graph update. Graph callbacks trigger redraws and rebuild the buttons after new
 * data, and generateStateJSON supplies the state through DiveConfig. The selected id is kept in
 * the default SharedPreferences between sessions.
 */
package com.selrozo.movescount.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.selrozo.movescount.adapter.MoveHistoryAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.view.DiveTotalsInsightElementView;
import com.selrozo.movescount.view.GlyphIcon;
import com.selrozo.movescount.view.GraphCallbacks;
import com.selrozo.movescount.view.InsightElementView;

import java.util.ArrayList;
import java.util.List;

public class DiveTotalsGraphWidgetPresenter extends InsightElementPresenter<DiveTotalsInsightElementView> {

    private final SelrozoFormatter selrozoFormatter;
    private final ActivityHelper activityHelper;

    private static final String TAG = "DiveTotalsPresenter";

    /**
     * Button containers from the latest updateButtons run; null until then, which makes
     * updateIconStates do nothing.
     */
    private List<View> iconButtons = null;
    /**
     * -1 means no selection; restorePreferences may also set an id that has no moves, which
     * onMovesAdapterSet then replaces.
     */
    private Integer selectedActivityId = -1;
    /**
     * Dive ids that currently have moves, rebuilt on every adapter change.
     */
    private final List<Integer> activityIds = new ArrayList<>();

    public DiveTotalsGraphWidgetPresenter(final SelrozoFormatter selrozoFormatter, final ActivityHelper activityHelper) {
        super(null);
        this.selrozoFormatter = selrozoFormatter;
        this.activityHelper = activityHelper;
    }

    @Override
    protected final String logTag() {
        return TAG;
    }

    /**
     * Each container's tag is its GlyphIcon and that icon's tag is its Integer activity id; the
     * matching button is filled with the activity color and every other one with the highlight
     * background.
     */
    private void updateIconStates(final Integer id) {
        new StringBuilder().append("updateIconStates: ").append(id);
        if (iconButtons == null) {
            return;
        }

        for (final View view : iconButtons) {
            final GlyphIcon icon = (GlyphIcon) view.getTag();
            // mutate() gives this view its own drawable state, so setting the color does not
            // change other views built from the same resource.
            final GradientDrawable background = (GradientDrawable) view.getBackground().mutate();
            if (icon != null && icon.getTag() == id) {
                new StringBuilder().append("Selecting tag: ").append(icon.getTag());
                background.setColor(activityHelper.getActivityColor(String.valueOf(id)));
            } else {
                background.setColor(context.getResources().getColor(R.color.selrozo_background_highlight_2));
            }
        }
    }

    @SuppressLint("InflateParams")
    private void updateButtons() {
        final DiveTotalsInsightElementView insightElementView = getInsightElementView();
        if (insightElementView == null || context == null) {
            return;
        }

        final LayoutInflater inflater =
                LayoutInflater.from(context);
        final LinearLayout activityButtons =
                (LinearLayout) inflater.inflate(R.layout.insight_element_dive_totals, null);
        if (activityButtons != null) {
            iconButtons= new ArrayList<>();
            for (final Integer diveActivityId : activityIds) {
                new StringBuilder().append("found activity id: ").append(diveActivityId);

                final String activityIdAsString = String.valueOf(diveActivityId);
                final String activityNAme = activityHelper.getActivityNameById(activityIdAsString);
                final String activityGroupId = activityHelper.getActivityGroupId(activityIdAsString);
                // Built unselected, so its round icon is the activity's normal icon rather than
                // the filled one.
                final ActivityHeader activityHeader = new ActivityHeader(activityHelper
                        , activityIdAsString
                        , activityNAme
                        , activityGroupId, false);

                final LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.insight_element_progress_activity_button, null);
                final GlyphIcon icon = (GlyphIcon) viewGroup.findViewById(R.id.item_icon_good);
                icon.setIconId(activityHeader.getRoundIcon().getIconId());
                icon.setTag(diveActivityId);
                viewGroup.setTag(icon);
                iconButtons.add(viewGroup);

                final Resources r = context.getResources();
                // Margins of 8dp left and right and 4dp top and bottom are converted to pixels; at
                // a density of 2.0 that gives 16px and 8px.
                float marginLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        r.getDisplayMetrics());
                float marginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        r.getDisplayMetrics());
                float marginRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        r.getDisplayMetrics());
                float marginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        r.getDisplayMetrics());
                final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setMargins(Math.round(marginLeft), Math.round(marginTop), Math.round(marginRight), Math.round(marginBottom));
                viewGroup.setLayoutParams(layout);

                activityButtons.addView(viewGroup);

                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Reads the id back through the tags set on the container and its icon
                        // above.
                        final Integer id = (Integer) ((GlyphIcon) view.getTag()).getTag();
                        new StringBuilder().append("onClick: ").append(id);
                        setSelectedActivityId(id);
                    }
                });
            }
            // Applies the current selection to the new buttons, which have had no background color
            // set yet.
            updateIconStates(selectedActivityId);
        }

        insightElementView.setAccessoryView(activityButtons);
    }

    /**
     * Ignores a repeat of the current id, so tapping the already selected button causes no graph
     * update.
     */
    public void setSelectedActivityId(final Integer activityId) {
        if (!selectedActivityId.equals(activityId)) {
            selectedActivityId = activityId;

            updateIconStates(selectedActivityId);
            updateGraph();
        }
    }

    @Override
    protected void onMovesAdapterSet() {
        logTag();
        activityIds.clear();
        // 51 is checked before 52, so when both have moves and the stored selection is not among
        // them, 51 becomes selected; for example a restored 52 with only 51 having moves switches
        // to 51. With no dive moves at all the selection is left as it is.
        if (movesAdapter.countByActivity(Integer.toString(51)) > 0) {
            activityIds.add(51);
        }
        if (movesAdapter.countByActivity(Integer.toString(52)) > 0) {
            activityIds.add(52);
        }

        if (activityIds.size() > 0 && activityIds.indexOf(selectedActivityId) == -1) {
            selectedActivityId = activityIds.get(0);
        }
        updateButtons();
    }

    @Override
    public GraphCallbacks getInsightElementCallback() {
        logTag();

        return new GraphCallbacks() {
            @Override
            public void onInitComplete(final String callbackId) {
                // Both the init and graph-ready callbacks push the current state to the graph.
                updateGraph();
            }

            @Override
            public void onGraphReady(final String callbackId) {
                updateGraph();
            }

            @Override
            public void onElementNameReady(final String callbackId) {
                logTag();
                final InsightElementView insightElementView = getInsightElementView();
                if (insightElementView != null) {
                    // The callbackId argument is what becomes the header text.
                    insightElementView.setHeaderText(callbackId);
                }
            }

            @Override
            public void onUpdateReady(final String newDataJSONString) {
                // New data leads to a name request in the current language and to a rebuild of the
                // button row.
                if (getInsightElementView() != null) {
                    getInsightElementView().requestElementName(getLanguage());
                }

                updateButtons();
            }
        };
    }

    @Override
    public final void savePreferences(final Context context) {
        logTag();
        if (context != null) {
            final SharedPreferences sharedData = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedData != null) {
                new StringBuilder().append("saving preferences: ").append(selectedActivityId);
                // selectedActivityId is unboxed into an int, so -1 is stored when nothing was
                // selected; apply() writes in the background.
                sharedData.edit().putInt("DIVE_TOTALS_SELECTED_ACTIVITY", selectedActivityId).apply();
            }
        }
    }

    @Override
    public final void restorePreferences(final Context context) {
        logTag();
        if (context != null) {
            final SharedPreferences sharedData = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedData != null) {
                // A missing key gives -1; only the field changes here, and the buttons and graph
                // pick it up on their next refresh.
                selectedActivityId = sharedData.getInt("DIVE_TOTALS_SELECTED_ACTIVITY", -1);
                new StringBuilder().append("restoring preferences: ").append(selectedActivityId);
            }
        }
    }

    @Override
    public final String generateStateJSON() {
        logTag();
        // Gson serializes the public fields of DiveConfig: the language plus one entry per dive
        // id.
        final DiveConfig config = new DiveConfig(movesAdapter, selectedActivityId);

        final Gson gson = new Gson();
        return gson.toJson(config);
    }

    /**
     * Totals for one dive activity, computed from the adapter at construction, with duration and
     * max depth each split into a formatted value and a unit for display.
     */
    private class DiveActivityInformation {
        public final int activityId;
        public final int moves;
        public final double duration;
        public final float maxDepth;
        public final boolean isSelected;
        public final String durationStr;
        public final String maxDepthStr;
        public final String durationUnit;
        public final String maxDepthUnit;

        DiveActivityInformation(final Integer diveActivityId, final MoveHistoryAdapter movesAdapter, final boolean isSelected) {
            this.activityId = diveActivityId;
            // Move count, total duration and deepest depth for this id are all read from the same
            // adapter.
            this.moves = movesAdapter.countByActivity(diveActivityId.toString());
            this.duration = movesAdapter.getDuration(diveActivityId.toString(), -1);
            this.maxDepth = movesAdapter.getMaxDepth(diveActivityId.toString());
            this.isSelected = isSelected;
            FormattedValue selrozoFormatterDuration = selrozoFormatter.format(MetricTypes.MetricType.TIME, 6, duration);
            durationStr = selrozoFormatterDuration.getValue();
            durationUnit = selrozoFormatterDuration.getUnit();
            FormattedValue selrozoFormatterDepth = selrozoFormatter.format(MetricTypes.MetricType.MAX_DEPTH, 6, maxDepth);
            maxDepthStr = selrozoFormatterDepth.getValue();
            maxDepthUnit = selrozoFormatterDepth.getUnit();
        }
    }

    /**
     * Always lists 52 then 51, including an id with no moves, so the JSON shape does not depend on
     * the data; isSelected is true for at most one entry.
     */
    private class DiveConfig {
        public final String language;
        public final List<DiveActivityInformation> data = new ArrayList<>();

        public DiveConfig(final MoveHistoryAdapter movesAdapter, final Integer selectedActivityId) {
            language = getLanguage();
            data.add(new DiveActivityInformation(52, movesAdapter, 52 == selectedActivityId));
            data.add(new DiveActivityInformation(51, movesAdapter, 51 == selectedActivityId));
        }
    }
}
