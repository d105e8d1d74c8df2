package com.selrozo.movescount.util;

import android.graphics.Paint;
import android.graphics.Rect;

public class FontUtils {


    /**
     * Get text width for selected text
     *
     * @param paint text paint with font style
     * @param text text to be drawn
     */


    public static double getTextWidth(Paint paint, String text) {

        // This is the ink bounding box in whole pixels, not the advance width, so leading and
        // trailing side bearings are not counted.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();

        return textWidth;
    }

    /**
     * Get font height for selected font
     *
     * @param paint text paint with font style
     */
    public static double getFontHeight(Paint paint) {

        // Only color and text size are copied; typeface and other settings from paint are not. The
        // height is that of the glyph "0", with no descender.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(paint.getColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(paint.getTextSize());

        Rect bounds = new Rect();
        textPaint.getTextBounds("0", 0, 1, bounds);
        int textHeight = bounds.height();

        return textHeight;
    }
}
