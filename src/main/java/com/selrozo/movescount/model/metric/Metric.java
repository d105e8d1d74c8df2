/*
 * Holds one named value and its type, either read from JSON or built by MetricParser for a
 * duration metric.
 */
package com.selrozo.movescount.model.metric;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Metric {

    @SerializedName("MetricName")
    @Expose
    private String MetricName;

    /**
     * Boxed, so a missing JSON value stays null, and findBestValue skips such values. The
     * constructor and setter take a primitive double, so they always store a number.
     */
    @SerializedName("MetricValue")
    @Expose
    private Double MetricValue;

    @SerializedName("MetricType")
    @Expose
    private String MetricType;

    public Metric() {
    }

    public Metric(String metricName, double metricValue, String metricType) {
        this.MetricName = metricName;
        // The argument is unboxed from the Double that MetricParser passes. findBestValue never
        // returns null, so that call does not fail here.
        this.MetricValue = metricValue;
        this.MetricType = metricType;
    }

    /**
     * @return The MetricName
     */
    public String getMetricName() {
        return MetricName;
    }

    /**
     * @param metricName The MetricName
     */
    public void setMetricName(String metricName) {
        this.MetricName = metricName;
    }

    /**
     * @return The MetricValue
     */
    public Double getMetricValue() {
        return MetricValue;
    }

    /**
     * @param metricValue The MetricValue
     */
    public void setMetricValue(double metricValue) {
        this.MetricValue = metricValue;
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
}
