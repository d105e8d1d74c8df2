/*
 * Pager title adapter whose labels are metric type names; each title is that metric's display
 * title, upper-cased.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;

import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.util.ActivityHelper;

import java.util.ArrayList;

public final class MetricTitleAdapter extends SelrozoTextPagerAdapter {
    private final ActivityHelper activityHelper;

    public MetricTitleAdapter(Context context, ActivityHelper activityHelper, ArrayList<String> data) {
        super(context, data);
        this.activityHelper = activityHelper;
    }

    protected final String getTitle(int position) {
        // The label is parsed back into a MetricType; the title comes from that type, not from the
        // raw string.
        MetricTypes.MetricType metricType = MetricTypes.MetricType.fromString(labels.get(position));
        return this.activityHelper.getMetricTitle(metricType).toUpperCase();
    }
}
