/*
 * Answers UI questions about sports activities. Display names, icons and metric or graph titles
 * are Android resources looked up by names built from an id. Colors come from
 * ActivitiesSpecification. Metric, display, graph, group and id lists come from the activity
 * manifest loaded once in the constructor. Manifest-backed getters use the entry keyed "fallback"
 * when an activity has none, and return an empty list or null when the manifest is missing. The
 * map-pin methods pick start, end or regular marker drawables by activity group.
 */
package com.selrozo.movescount.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.ActivitiesSpecification;
import com.selrozo.movescount.model.ActivityHeader;
import com.selrozo.movescount.model.MetricTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityHelper {

    private static final String TAG = "ActivityHelper";

    private final Context context;
    private final ActivitiesManifest manifest;

    public ActivityHelper(Context context){
        this.context = context;
        // The manifest may be null. The getters that read it check for that and return an empty
        // or null result.
        manifest = JSONHelper.getActivityManifest(context);
    }

    public String getActivityNameById(String activityId){
        return getActivityNameById(context, activityId);
    }

    /**
     * Looks up the string resource activity_<id>, so id 3 reads activity_3. getIdentifier returns
     * 0 for an unknown name, getString(0) then throws NotFoundException, and the catch leaves the
     * empty string.
     */
    public static String getActivityNameById(Context context, String activityId) {
        String activityName = "";

        try {
            int codeId = context.getResources().getIdentifier("activity_"+activityId, "string", context.getPackageName());
            activityName = context.getResources().getString(codeId);
        } catch (Resources.NotFoundException ignore) {
            //noop
        }
        return activityName;
    }

    public enum ActivityIconStyle {
        NORMAL, FILL_SMALL, GRAY, MEDIUM, PHOTO
    }

    /**
     * Maps the flag to GRAY or NORMAL and then works like the style overload below; a missing icon
     * yields null.
     */
    public Drawable getActivityIconDrawable(String activityId, boolean grayscale) {
        ActivityIconStyle style = grayscale ? ActivityIconStyle.GRAY : ActivityIconStyle.NORMAL;
        Drawable d = null;
        try {
            int drawableId = getActivityIconResourceId(activityId, style);

            if (drawableId != -1) {
                d = context.getResources().getDrawable(drawableId);
            }
        } catch (Exception ignore) {
            new StringBuilder("Could not load activity drawable: ").append(style.name()).append(activityId);
            ignore.printStackTrace();
        }

        return d;
    }

    /**
     * getIdentifier gives 0, not -1, for a drawable that does not exist, so the check passes.
     * getDrawable(0) then throws NotFoundException, which the catch absorbs, and d stays null.
     */
    public Drawable getActivityIconDrawable(String activityId, ActivityIconStyle style){
        Drawable d = null;
        try {
            int drawableId = getActivityIconResourceId(activityId, style);

            if(drawableId != -1){
                d = context.getResources().getDrawable(drawableId);
            }
        } catch(Exception ignore){
            new StringBuilder("Could not load activity drawable: ").append(style.name()).append(activityId);
            ignore.printStackTrace();
        }

        return d;
    }

    /**
     * Builds a fully qualified type/name pair such as drawable/activityicongray_<id>, which is why
     * getIdentifier gets a null type argument. The result is 0 when no such drawable exists, and
     * -1 only if the lookup itself throws.
     */
    public int getActivityIconResourceId(String activityId, ActivityIconStyle style){
        String type;

        switch(style){
            case FILL_SMALL:
                type = "drawable/activityiconfillsmall_";
                break;
            case GRAY:
                type = "drawable/activityicongray_";
                break;
            case MEDIUM:
                type = "drawable/activityiconmedium_";
                break;
            case PHOTO:
                type = "drawable/activityphoto_";
                break;
            case NORMAL:
            default:
                type = "drawable/activityicon_";
                break;
        }

        int resource = -1;
        try {

            resource = context.getResources().getIdentifier(type+activityId, null, context.getPackageName());
        } catch(Exception ignore){
            new StringBuilder("Could not load activity icon: ").append(type).append(activityId);
            ignore.printStackTrace();
        }

        return resource;
    }

    /**
     * The type's string form is appended to metric_ to name the resource; a missing resource makes
     * getString throw, and the title stays empty.
     */
    public String getMetricTitle(MetricTypes.MetricType type){

        String title = "";
        try {
            int codeId = context.getResources().getIdentifier("metric_"+type, "string", context.getPackageName());
            title = context.getResources().getString(codeId);
        } catch(Exception ignore){
            new StringBuilder("No title found for metric: ").append(type);
        }

        return title;
    }

    /**
     * Both swim pace graphs share the metric_swimPace title, depth-temperature uses
     * metric_temperature, and the others follow metric_<type>. A null type makes the switch throw
     * NullPointerException, which the catch turns into an empty title.
     */
    public String getGraphTitle(MetricTypes.GraphType type){

        String title = "";
        try {
            int codeId = -1;
            switch (type) {
                case SWIM_PACE_DISTANCE:
                case SWIM_PACE_SPEED:
                    codeId = context.getResources().getIdentifier("metric_swimPace", "string", context.getPackageName());
                    break;
                case DEPTH_TEMPERATURE:
                    codeId = context.getResources().getIdentifier("metric_temperature", "string", context.getPackageName());
                    break;
                default:
                    codeId = context.getResources().getIdentifier("metric_" + type, "string", context.getPackageName());
                    break;
            }
            title = context.getResources().getString(codeId);
        } catch(Exception ignore){
            new StringBuilder("No title found for graph: ").append(type);
        }

        return title;
    }

    /**
     * Without an ActivitiesSpecification instance, every activity gets white.
     */
    public int getActivityColor(String activity){
        ActivitiesSpecification as = ActivitiesSpecification.getInstance();
        if(as != null){
            return as.getActivityColor(activity);
        }
        return Color.WHITE;
    }

    /**
     * Static twin of getActivityColor for callers that have no helper instance.
     */
    public static int getActivityColorById(String activityId) {
        ActivitiesSpecification as = ActivitiesSpecification.getInstance();
        if(as != null){
            return as.getActivityColor(activityId);
        }
        return Color.WHITE;
    }

    /**
     * Returns the manifest's own list rather than a copy, so changes to it are seen by later calls
     * on this helper.
     */
    public ArrayList<String> getActivityIds(){
        if(manifest == null) {
            return new ArrayList<>();
        }
        return manifest.activities;
    }

    /**
     * Tries the activity's entry, then the fallback entry; a missing entry or a null summary gives
     * a new empty list.
     */
    public ArrayList<MetricTypes.MetricType> getActivitySummary(String activity) {
        ActivitiesManifest.ActivityMetric metrics = getActivityMetric(activity);
        if (metrics == null) metrics = getActivityMetric("fallback");
        if (metrics == null) return new ArrayList<>();
        if (metrics.summary == null) return new ArrayList<>();
        return metrics.summary;
    }

    /**
     * Same fallback chain as getActivitySummary, applied to the metric list.
     */
    public ArrayList<MetricTypes.MetricType> getActivityMetrics(String activity){
        ActivitiesManifest.ActivityMetric metrics = getActivityMetric(activity);
        if (metrics == null) metrics = getActivityMetric("fallback");
        if (metrics == null) return new ArrayList<>();
        if (metrics.metrics == null) return new ArrayList<>();
        return metrics.metrics;
    }

    /**
     * Same fallback chain, applied to the graph list.
     */
    public ArrayList<ActivitiesManifest.ActivityMetricGraph> getActivityGraphs(String activity) {
        ActivitiesManifest.ActivityMetric metric = getActivityMetric(activity);
        if (metric == null) metric = getActivityMetric("fallback");
        if (metric == null) return new ArrayList<>();
        if (metric.graphs == null) return new ArrayList<>();
        return metric.graphs;
    }

    /**
     * The metrics map keyed by activity id, or a new empty map when there is no manifest.
     */
    public Map<String, ActivitiesManifest.ActivityMetric> getActivityMetrics() {
        if (manifest == null) {
            return new HashMap<>();
        }
        return manifest.metrics;
    }

    public MetricTypes.MetricType getTopLeftDisplayMetric(String activity){
        return getDisplayMetric(activity, "topleft");
    }

    public MetricTypes.MetricType getTopRightDisplayMetric(String activity){
        return getDisplayMetric(activity, "topright");
    }

    public MetricTypes.MetricType getCenterDisplayMetric(String activity){
        return getDisplayMetric(activity, "center");
    }

    /**
     * Display slots are keys such as topleft, topright and center in the entry's displays map. The
     * result is null when neither the activity nor fallback has an entry, or when the slot key is
     * absent.
     */
    private MetricTypes.MetricType getDisplayMetric(String activity, String display) {
        ActivitiesManifest.ActivityMetric metric = getActivityMetric(activity);
        if (metric == null) metric = getActivityMetric("fallback");
        if (metric == null) return null;
        return metric.displays.get(display);
    }

    /**
     * Searches every group's member list and returns the first group that contains the id, in the
     * map's iteration order, or null. activityId must be non-null, because equals is called on it.
     */
    public ActivitiesManifest.ActivityGroup getActivityGroup(String activityId) {
        if (manifest == null) {
            return null;
        }
        for (Map.Entry<String, ActivitiesManifest.ActivityGroup> entry : manifest.groups.entrySet()) {
            for (String activity : entry.getValue().activities) {
                if (activityId.equals(activity)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Same search as getActivityGroup, but returns the group's key instead of the group.
     */
    public String getActivityGroupId(String activityId) {
        if (manifest == null) {
            return null;
        }
        for (Map.Entry<String, ActivitiesManifest.ActivityGroup> entry : manifest.groups.entrySet()) {
            for (String activity : entry.getValue().activities) {
                if (activityId.equals(activity)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Exact-key scan of the metrics map; it returns null for a missing manifest, a null activity
     * or an unknown id, so callers can go on to try "fallback".
     */
    private ActivitiesManifest.ActivityMetric getActivityMetric(String activity) {
        if (manifest == null) {
            return null;
        }
        if (activity == null) {
            return null;
        }
        for (Map.Entry<String, ActivitiesManifest.ActivityMetric> entry : manifest.metrics.entrySet()) {
            if (activity.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Copies the group values into a new list in the order the map yields its keys.
     */
    public ArrayList<ActivitiesManifest.ActivityGroup> getActivityGroups(){
        ArrayList<ActivitiesManifest.ActivityGroup> groups = new ArrayList<>();
        if (manifest == null) {
            return groups;
        }
        Set keys = manifest.groups.keySet();
        for(Object key: keys){
            groups.add(manifest.groups.get(key));
        }

        return groups;
    }

    /**
     * Orders activities for display: favorites first, sorted by localized name, then every
     * manifest activity sorted the same way. The LinkedHashSet drops ids already listed as
     * favorites and keeps first-seen order. Example: favorites [b] and manifest [a, b, c] give [b,
     * a, c] when the names sort like the ids.
     */
    public List<String> getAllActivityIds(List<String> favoriteIds){
        List<String> allActivityIds = new ArrayList<>(favoriteIds);

        // sort just favorite ids
        Collections.sort(allActivityIds, new Comparator<String>() {
            @Override
            public int compare(String activityId1, String activityId2) {
                // Each comparison reads both names from resources again; ids without a name
                // resource compare as empty strings and so sort before named ones.
                return getActivityNameById(activityId1).compareTo(getActivityNameById(activityId2));
            }
        });

        // sort all ids
        final List<String> allIds = new ArrayList<>(getActivityIds());
        // This sorts a copy of the manifest's activities list.
        Collections.sort(allIds, new Comparator<String>() {
            @Override
            public int compare(String activityId1, String activityId2) {
                return getActivityNameById(activityId1).compareTo(getActivityNameById(activityId2));
            }
        });

        // combine favorites and all ids into a set
        Set<String> all = new LinkedHashSet<>();
        // Favorites go in first so they keep the leading places; the second addAll appends only
        // ids not already present.
        all.addAll(allActivityIds);
        all.addAll(allIds);

        return new ArrayList<>(all);
    }

    /**
     * group must be non-null; the returned list is the group's own, not a copy.
     */
    public ArrayList<String> getAllActivitiesInGroup(ActivitiesManifest.ActivityGroup group) {
        return group.activities;
    }

    public String getActivityGroupColor(ActivitiesManifest.ActivityGroup group) {
        return group.color;
    }

    public ArrayList<String> getMultiSportActivityIds() {
        if(manifest == null || manifest.multisport == null) {
            return new ArrayList<>();
        }
        return manifest.multisport;

    }

    public ArrayList<String> getUserDefaultActivityIds() {
        if(manifest == null || manifest.userdefaults == null) {
            return new ArrayList<>();
        }
        return manifest.userdefaults;
    }

    public ArrayList<String> getNoTrackActivityIds() {
        if(manifest == null || manifest.notrack == null) {
            return new ArrayList<>();
        }
        return manifest.notrack;
    }

    /**
     * Returns defIcon for a null group, for one ActivityHeader.isAllowedGroup rejects, and for an
     * allowed group that no case below names.
     */
    public int getActivityGroupMarkerIconStart(String group, int defIcon) {
        if(group != null && ActivityHeader.isAllowedGroup(group)) {
            int icon = defIcon;
            switch(group) {
                case "endurance":
                    icon = R.drawable.mappin_startendurance;
                    break;
                case "indoor":
                    icon = R.drawable.mappin_startindoor;
                    break;
                case "outdoor":
                    icon = R.drawable.mappin_startoutdoor;
                    break;
                case "snow":
                    icon = R.drawable.mappin_startsnow;
                    break;
                case "water":
                    icon = R.drawable.mappin_startwater;
                    break;
                case "racket":
                    icon = R.drawable.mappin_startracket;
                    break;
                case "team":
                    icon = R.drawable.mappin_startteam;
                    break;
                case "combat":
                    icon = R.drawable.mappin_startcombat;
                    break;
            }
            return icon;
        }
        return defIcon;
    }

    /**
     * Same rules as the start variant, choosing the end pin drawables.
     */
    public int getActivityGroupMarkerIconEnd(String group, int defIcon) {
        if(group != null && ActivityHeader.isAllowedGroup(group)) {
            int icon = defIcon;
            switch(group) {
                case "endurance":
                    icon = R.drawable.mappin_endendurance;
                    break;
                case "indoor":
                    icon = R.drawable.mappin_endindoor;
                    break;
                case "outdoor":
                    icon = R.drawable.mappin_endoutdoor;
                    break;
                case "snow":
                    icon = R.drawable.mappin_endsnow;
                    break;
                case "water":
                    icon = R.drawable.mappin_endwater;
                    break;
                case "racket":
                    icon = R.drawable.mappin_endracket;
                    break;
                case "team":
                    icon = R.drawable.mappin_endteam;
                    break;
                case "combat":
                    icon = R.drawable.mappin_endcombat;
                    break;
            }
            return icon;
        }
        return defIcon;
    }

    /**
     * Same rules as the start variant, choosing the regular pin drawables.
     */
    public int getActivityGroupMarkerIconRegular(String group, int defIcon) {
        if(group != null && ActivityHeader.isAllowedGroup(group)) {
            int icon = defIcon;
            switch(group) {
                case "endurance":
                    icon = R.drawable.mappin_regularendurance;
                    break;
                case "indoor":
                    icon = R.drawable.mappin_regularindoor;
                    break;
                case "outdoor":
                    icon = R.drawable.mappin_regularoutdoor;
                    break;
                case "snow":
                    icon = R.drawable.mappin_regularsnow;
                    break;
                case "water":
                    icon = R.drawable.mappin_regularwater;
                    break;
                case "racket":
                    icon = R.drawable.mappin_regularracket;
                    break;
                case "team":
                    icon = R.drawable.mappin_regularteam;
                    break;
                case "combat":
                    icon = R.drawable.mappin_regularcombat;
                    break;
            }
            return icon;
        }
        return defIcon;
    }
}
