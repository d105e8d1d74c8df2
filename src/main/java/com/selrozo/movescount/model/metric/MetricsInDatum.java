package com.selrozo.movescount.model.metric;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of IncludesMetric.MetricsInData: the name of a metric the activity carries.
 */
public class MetricsInDatum {

    @SerializedName("Value")
    @Expose
    private String Value;

    /**
     * @return The Value
     */
    public String getValue() {
        return Value;
    }
}
