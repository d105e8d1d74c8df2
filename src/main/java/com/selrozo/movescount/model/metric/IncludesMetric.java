/*
 * Describes one activity's metric type and the MetricsInDatum entries it includes, mapped from
 * JSON by each field's SerializedName key. MetricParser keeps only entries whose MetricType is
 * "duration". It reads each MetricsInDatum value as a metric name to look up in the Datum records
 * with the same ActivityID.
 */
package com.selrozo.movescount.model.metric;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IncludesMetric {

    /**
     * A primitive, so it reads 0 when the JSON lacks the key.
     */
    @SerializedName("ActivityID")
    @Expose
    private int ActivityID;

    @SerializedName("ActivityName")
    @Expose
    private String ActivityName;

    /**
     * Must be non-null for MetricParser.parse, which calls equals on it.
     */
    @SerializedName("MetricType")
    @Expose
    private String MetricType;

    /**
     * Empty by default; the constructor and setter store the given list itself.
     */
    @SerializedName("MetricsInData")
    @Expose
    private List<MetricsInDatum> MetricsInData = new ArrayList<>();

    public IncludesMetric() {
    }

    public IncludesMetric(int activityID, String activityName, String metricType, List<MetricsInDatum>
            metricsInData) {
        this.ActivityID = activityID;
        this.ActivityName = activityName;
        this.MetricType = metricType;
        this.MetricsInData = metricsInData;
    }

    /**
     * @return The ActivityID
     */
    public int getActivityID() {
        return ActivityID;
    }

    /**
     * @param activityID The ActivityID
     */
    public void setActivityID(int activityID) {
        this.ActivityID = activityID;
    }

    /**
     * @return The ActivityName
     */
    public String getActivityName() {
        return ActivityName;
    }

    /**
     * @param activityName The ActivityName
     */
    public void setActivityName(String activityName) {
        this.ActivityName = activityName;
    }

    /**
     * @return The MetricType
     */
    public String getMetricType() {
        return MetricType;
    }

    /**
     * @param metricType The MetricType
     */
    public void setMetricType(String metricType) {
        this.MetricType = metricType;
    }

    /**
     * @return The MetricsInData
     */
    public List<MetricsInDatum> getMetricsInData() {
        return MetricsInData;
    }

    /**
     * @param metricsInData The MetricsInData
     */
    public void setMetricsInData(List<MetricsInDatum> metricsInData) {
        this.MetricsInData = metricsInData;
    }
}
