/*
 * Turns a JSON metrics document into a map from activity id to that activity's duration metrics.
 * parse deserialises a MetricData and keeps IncludesMetric entries of type "duration" whose id
 * passes isSupportedActivity. For each name those entries list, it builds one Metric whose value
 * comes from findBestValue, which searches the Datum records of the same activity.
 */
package com.selrozo.movescount.model.metric;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MetricParser {

    public static final String TAG = "MetricParser";

    /**
     * parses all the activities with the duration metric
     *
     * @param s attributes
     * @return map of supported activity id to its duration metrics
     */
    public static Map<Integer, List<Metric>> parse(String s) {

        Map<Integer, List<Metric>> activitiesAndMetrics = new ArrayMap<>();

        Gson gson = new Gson();


        // Null or one-character input skips parsing and returns the empty map.
        if (s != null && s.length() > 1) {
            {
                String attributes = s;
                // A plain Gson ignores the @Expose marks and maps every field by its
                // SerializedName key. Malformed JSON makes fromJson throw, and parse does not
                // catch it.
                MetricData metricData = gson.fromJson(attributes, MetricData.class);

                List<IncludesMetric> metrics = metricData.getIncludesMetrics();
                for (int i = 0; i < metrics.size(); i++) {
                    IncludesMetric includesMetric = metrics.get(i);

                    // getMetricType must be non-null, since equals is called on it.
                    if (includesMetric.getMetricType().equals("duration")) {
                        int activityId = includesMetric.getActivityID();

                        if (isSupportedActivity(activityId)) {
                            List<MetricsInDatum> listMetricsInDatum = includesMetric.getMetricsInData();

                            List<Metric> metricList = new ArrayList<>();

                            for (int k = 0; k < listMetricsInDatum.size(); k++) {
                                MetricsInDatum metricsInDatum = listMetricsInDatum.get(k);
                                String metricName = metricsInDatum
                                        .getValue();

                                // A name that no Datum carries still gets a Metric, with value
                                // 0.0.
                                Double metricValue = findBestValue(activityId, metricName,
                                        metricData);

                                Metric metric = new Metric(metricName, metricValue, "duration");
                                metricList.add(metric);
                            }

                            // A later duration entry with the same activity id replaces this list.
                            activitiesAndMetrics.put(activityId, metricList);

                        }

                    }

                }


            }
        }

        return activitiesAndMetrics;
    }

    /**
     * Walks every Datum whose activity id equals key, and in each one, every Metric with this name
     * and a non-null value. The first such value is taken while the result is still 0.0; after
     * that, only smaller values replace it. For values 7, 4 and 9 the result is 4; with no match
     * it stays 0.0.
     */
    private static Double findBestValue(Integer key, String metricName, MetricData metricData) {

        Double returnValue = 0.0;
        List<Datum> data = metricData.getData();

        for (int j = 0; j < data.size(); j++) {

            Datum datum = data.get(j);

            // getInfo must be non-null for each Datum; the Integer key is unboxed for this
            // comparison.
            if (datum.getInfo().getActivityID() == key) {
                List<Metric> values = datum.getMetrics();
                // Metric for activity has been found, now let's find the correct duration
                // type (LAP, DISTANCE, ENERGY ...)

                for (int k = 0; k < values.size(); k++) {

                    Metric metric = values.get(k);

                    if (metric.getMetricName().equals(metricName)
                            && metric.getMetricValue() != null) {
                        Double value = metric.getMetricValue();
                        if (returnValue == 0.0) {
                            returnValue = value;
                        } else if (value < returnValue) {
                            // Compare! Smaller values are taken
                            returnValue = value;

                        }
                    }
                }


            }

        }
        return returnValue;
    }

    private static boolean isSupportedActivity(Integer key) {
        boolean isSupportedActivity;
        // Only ids 83, 82, 5, 6, 3 and 4 pass; a null key would throw when unboxed for the switch.
        switch (key) {
            case 83:
            case 82:
            case 5:
            case 6:
            case 3:
            case 4:
                isSupportedActivity = true;
                break;
            default:
                isSupportedActivity = false;
        }

        return isSupportedActivity;
    }
}
