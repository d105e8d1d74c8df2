/*
 * A progress-graph form of InsightElementView that fixes its element type, bundle name and class
 * name to constant strings, keeps its header empty and ignores label text.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressInsightElementView extends InsightElementView {

    public ProgressInsightElementView(Context context) {
        super(context);
    }

    public ProgressInsightElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressInsightElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These getters are final, so subclasses cannot change the strings.
     */
    @Override
    public final String getElementType() {
        return "ProgressGraph";
    }

    @Override
    public final String getBundleName() {
        return "ProgressInsightElement.bundle";
    }

    @Override
    public final String getClassName() {
        return "Progress";
    }

    // Prevents setting text
    public void setLabelText(String text) {
    }

    /**
     * The header is always the empty string.
     */
    @Override
    public final String getHeaderText() {
        return "";
    }
}
