/*
 * Top-level object that MetricParser reads from JSON: a list of Datum records, a list of
 * IncludesMetric descriptors, and a start and end date kept as strings. Parsing joins the two
 * lists by activity id. Each IncludesMetric entry names metrics, and the Datum lists supply their
 * values.
 */
package com.selrozo.movescount.model.metric;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MetricData {

    /**
     * Both lists start empty, so a JSON document missing either key gives MetricParser an empty
     * loop rather than a null list.
     */
    @Expose
    @SerializedName("Data")
    private List<Datum> Data = new ArrayList<>();
    @Expose
    @SerializedName("IncludesMetrics")
    private List<IncludesMetric> IncludesMetrics = new ArrayList<>();
    /**
     * Dates are stored as raw strings, unparsed and unchecked.
     */
    @Expose
    @SerializedName("StartDate")
    private String StartDate;
    @Expose
    @SerializedName("EndDate")
    private String EndDate;

    public MetricData() {
    }


    /**
     * Stores the given lists themselves; null arguments replace the empty defaults.
     */
    public MetricData(List<Datum> data, List<IncludesMetric> includesMetrics, String startDate, String endDate) {
        this.Data = data;
        this.IncludesMetrics = includesMetrics;
        this.StartDate = startDate;
        this.EndDate = endDate;
    }

    /**
     * @return The Data
     */
    public List<Datum> getData() {
        return Data;
    }

    /**
     * @param data The Data
     */
    public void setData(List<Datum> data) {
        this.Data = data;
    }

    /**
     * @return The IncludesMetrics
     */
    public List<IncludesMetric> getIncludesMetrics() {
        return IncludesMetrics;
    }

    /**
     * @param includesMetrics The IncludesMetrics
     */
    public void setIncludesMetrics(List<IncludesMetric> includesMetrics) {
        this.IncludesMetrics = includesMetrics;
    }

    /**
     * @return The StartDate
     */
    public String getStartDate() {
        return StartDate;
    }

    /**
     * @param startDate The StartDate
     */
    public void setStartDate(String startDate) {
        this.StartDate = startDate;
    }

    /**
     * @return The EndDate
     */
    public String getEndDate() {
        return EndDate;
    }

    /**
     * @param endDate The EndDate
     */
    public void setEndDate(String endDate) {
        this.EndDate = endDate;
    }
}
