/*
 * Insight element for training totals that exposes three text views for callers to assign
 * directly, null-safe setters that attach click listeners and a label to them, and fixed strings
 * returned through the InsightElementView overrides.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TrainingTotalsInsightElementView extends InsightElementView {

    /*
     * Training totals metric.
     */
    public enum TotalsMetric {
        DISTANCE,
        DURATION;
    }

    /**
     * Public and null until a caller assigns them; each setter below does nothing while its view
     * is still null.
     */
    public SelrozoTextView durationView = null;
    public SelrozoTextView distanceView = null;
    public SelrozoTextView labelView = null;

    public TrainingTotalsInsightElementView(Context context) {
        super(context);
    }

    public TrainingTotalsInsightElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrainingTotalsInsightElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDurationOnClickListener(View.OnClickListener listener) {
        if (durationView != null) {
            durationView.setOnClickListener(listener);
        }
    }

    public void setDistanceOnClickListener(View.OnClickListener listener) {
        if (distanceView != null) {
            distanceView.setOnClickListener(listener);
        }
    }

    public void setLabelText(String label) {
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    @Override
    public final String getHeaderText() {
        // A single space is returned as the header text.
        return " ";
    }

    /**
     * These fixed strings are final, so subclasses cannot replace the values seen through
     * InsightElementView.
     */
    @Override
    public final String getElementType() {
        return "TrainingTotalsGraph";
    }

    @Override
    public final String getBundleName() {
        return "TrainingTotalsInsightElement.bundle";
    }

    @Override
    public final String getClassName() {
        return "TrainingTotals";
    }
}
