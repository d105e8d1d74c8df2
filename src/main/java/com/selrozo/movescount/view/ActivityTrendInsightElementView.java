/*
 * Displays the activity trend element and holds the accessory row's widgets and colours for its
 * presenter. The three colours are resolved from resources in every constructor. The six widget
 * fields stay null until the presenter inflates the accessory layout and assigns them, and the
 * presenter also reads the colour fields directly.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;

public class ActivityTrendInsightElementView extends InsightElementView {
    /**
     * Resolved once at construction; the presenter applies activityIconColor to the selected
     * series icon, enabledColor to its texts and disabledColor to the other series.
     */
    int activityIconColor;
    int enabledColor;
    int disabledColor;

    FontTextView stepsLabel;
    FontTextView stepsAmount;
    GlyphIcon stepsIcon;
    FontTextView energyLabel;
    FontTextView energyAmount;
    GlyphIcon energyIcon;

    public ActivityTrendInsightElementView(Context context) {
        super(context);
        loadColors(context);
    }

    public ActivityTrendInsightElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadColors(context);
    }

    public ActivityTrendInsightElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadColors(context);
    }

    /**
     * Only resolves the three colours.
     */
    private void loadColors(Context context) {
        activityIconColor = ContextCompat.getColor(context, R.color.selrozo_activitytrend_icon);
        enabledColor = ContextCompat.getColor(context, R.color.selrozo_activitytrend_enabled);
        disabledColor = ContextCompat.getColor(context, R.color.selrozo_activitytrend_disabled);
    }

    /**
     * Null widgets are skipped, so calling this before the accessory row is assigned attaches
     * nothing; label, amount and icon share one listener, so a tap on any of them behaves the
     * same.
     */
    public void setStepsOnClickListener(OnClickListener listener) {
        if (stepsLabel != null) stepsLabel.setOnClickListener(listener);
        if (stepsAmount != null) stepsAmount.setOnClickListener(listener);
        if (stepsIcon != null) stepsIcon.setOnClickListener(listener);
    }

    public void setEnergyOnClickListener(OnClickListener listener) {
        if (energyLabel != null) energyLabel.setOnClickListener(listener);
        if (energyAmount != null) energyAmount.setOnClickListener(listener);
        if (energyIcon != null) energyIcon.setOnClickListener(listener);
    }

    @Override
    public final String getElementType() {
        return "ActivityTrendGraph";
    }

    @Override
    final public String getBundleName() {
        return "ActivityTrendInsightElement.bundle";
    }

    @Override
    final public String getClassName() {
        return "ActivityTrend";
    }
}
