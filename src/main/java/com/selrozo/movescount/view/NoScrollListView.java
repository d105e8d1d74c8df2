/*
 * A ListView that measures itself tall enough to show every row at once, so it never needs to
 * scroll itself. onMeasure asks the list for its height with no limit, recovers one row's height
 * from that, then multiplies it by the item count.
 */
package com.selrozo.movescount.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    public NoScrollListView(final Context context) {
        super(context);
    }

    public NoScrollListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoScrollListView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // 0 = UNSPECIFIED
        final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightSpec);
        // With an unspecified height, ListView measures to its first row plus list padding and two
        // fading edges, so subtracting these leaves one row's height.
        int height = getMeasuredHeight() - (getListPaddingTop() + getListPaddingBottom() + 2 * getVerticalFadingEdgeLength());
        int padding = getListPaddingTop() + getListPaddingBottom();
        // Example: a 40 px row, 1 px divider, 5 items and 16 px padding give (40 + 1) * 5 + 16 =
        // 221 px. Every row counts as tall as the first, and an empty list gets just its padding.
        height = ((height + getDividerHeight()) * getCount()) + padding;

        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
