/*
 * Insight element view for dive totals that shows an empty header and a subheader taken from the
 * all_moves string resource, and reports fixed element type, bundle and class names.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;

public class DiveTotalsInsightElementView extends InsightElementView {
    @Override
    public final String getHeaderText() {
        // Always empty, whatever the element shows.
        return "";
    }

    @Override
    public final String getSubHeaderText() {
        // Read from resources on each call, so it follows the current configuration's language.
        return getResources().getString(R.string.all_moves);
    }

    public DiveTotalsInsightElementView(Context context) {
        super(context);
    }

    public DiveTotalsInsightElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiveTotalsInsightElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    final public String getElementType() {
        return "DiveTotalsGraph";
    }

    @Override
    final public String getBundleName() {
        return "DiveTotalsInsightElement.bundle";
    }

    @Override
    final public String getClassName() {
        return "DiveTotals";
    }

}
