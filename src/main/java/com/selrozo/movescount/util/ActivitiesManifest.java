/*
 * Holds the activity manifest: lists of activity ids, named groups with their member ids and a
 * color, and metric settings keyed by activity id. replaceEmptyMetricsFromFallback fills each
 * missing part from the entry keyed "fallback". The two lookup methods return an activity's own
 * part, or the fallback's part when its id has no key.
 */
package com.selrozo.movescount.util;

import com.selrozo.movescount.model.MetricTypes;

import java.util.ArrayList;
import java.util.Map;

public class ActivitiesManifest {

    public class ActivityGroup {
        ArrayList<String> activities;
        String color;
    }

    ArrayList<String> activities;
    ArrayList<String> userdefaults;
    /**
     * Group id to group; each group lists the activity ids it contains.
     */
    Map<String, ActivityGroup> groups;
    Map<String, ActivityMetric> metrics;
    ArrayList<String> multisport;
    ArrayList<String> notrack;

    /**
     * Fills null parts in place for every entry except "fallback" and "secondscreen", and does
     * nothing when no fallback entry exists. The assigned collections are the fallback's own
     * objects, so a change to one shows through every entry that borrowed it.
     */
    public void replaceEmptyMetricsFromFallback() {
        ActivityMetric fallback = metrics.get("fallback");
        if (fallback != null) {
            for (Map.Entry<String, ActivityMetric> entry : metrics.entrySet()) {
                if (!entry.getKey().equals("fallback") && !entry.getKey().equals("secondscreen")) {
                    ActivityMetric m = entry.getValue();
                    if (m.metrics == null) m.metrics = fallback.metrics;
                    if (m.displays == null) m.displays = fallback.displays;
                    if (m.gauge == null) m.gauge = fallback.gauge;
                    if (m.graphs == null) m.graphs = fallback.graphs;
                    if (m.summary == null) m.summary = fallback.summary;
                }
            }
        }
    }

    /**
     * Scans the keys for an exact match; an activity with no entry, including a null activity,
     * gets the fallback's displays.
     */
    public Map<String, MetricTypes.MetricType> getActivityDisplays(String activity) {
        for (String entryKey : metrics.keySet()) {
            if (entryKey.equals(activity)) {
                return metrics.get(entryKey).displays;
            }
        }
        return metrics.get("fallback").displays;
    }

    /**
     * Same lookup as getActivityDisplays, returning the graph list instead.
     */
    public ArrayList<ActivityMetricGraph> getActivityMetricGraphs(String activity) {
        for (String entryKey : metrics.keySet()) {
            if (entryKey.equals(activity)) {
                return metrics.get(entryKey).graphs;
            }
        }
        return metrics.get("fallback").graphs;
    }

    public class ActivityMetric {
        public ArrayList<MetricTypes.MetricType> metrics;
        public Map<String, MetricTypes.MetricType> displays;
        public Map<String, ActivityMetricGauge> gauge;
        public ArrayList<ActivityMetricGraph> graphs;
        public ArrayList<MetricTypes.MetricType> summary;
    }

    public class ActivityMetricGauge {
        public Double max;
        public Double min;
    }

    public class ActivityMetricGraph {
        public MetricTypes.GraphType id;
        public Double max;
        public Double min;
        public Boolean forcemax;
        public Boolean forcemin;
        public Boolean flipped;
    }
}
