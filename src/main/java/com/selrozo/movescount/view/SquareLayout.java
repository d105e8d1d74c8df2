/*
 * A RelativeLayout that lays itself out as a square whose side is the width from the parent's
 * spec.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The side comes from the width spec itself, not from the first pass's measured width.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // A second pass with both sides EXACTLY sets the children and replaces the first result. A
        // 320 px width spec gives a 320 x 320 layout.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }
}
