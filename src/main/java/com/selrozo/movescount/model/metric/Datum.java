/*
 * Pairs one activity's Info with its Metric list, mapped from the JSON keys Info and Metrics.
 * MetricParser matches Datum records to activities through Info.
 */
package com.selrozo.movescount.model.metric;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Datum {

    /**
     * May be null; MetricParser calls getActivityID on it for each Datum.
     */
    @SerializedName("Info")
    @Expose
    private Info Info;

    /**
     * Empty by default; the constructor and setter store the given list itself, null included.
     */
    @SerializedName("Metrics")
    @Expose
    private List<Metric> Metrics = new ArrayList<Metric>();

    public Datum() {
    }

    public Datum(Info info, List<Metric> metrics) {
        this.Info = info;
        this.Metrics = metrics;
    }

    /**
     *
     * @return The Info
     */
    public Info getInfo() {
        return Info;
    }

    /**
     *
     * @param info The Info
     */
    public void setInfo(Info info) {
        this.Info = info;
    }

    /**
     *
     * @return The Metrics
     */
    public List<Metric> getMetrics() {
        return Metrics;
    }

    /**
     *
     * @param metrics The Metrics
     */
    public void setMetrics(List<Metric> metrics) {
        this.Metrics = metrics;
    }
}
