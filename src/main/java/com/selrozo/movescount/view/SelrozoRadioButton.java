/*
 * Radio button that applies the app's typeface from its XML attributes and can show a large first
 * line above an upper-cased second line.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.selrozo.movescount.util.TypefaceManager;

public class SelrozoRadioButton extends RadioButton {

    /**
     * Built from code there are no attributes, so no custom typeface is applied.
     */
    public SelrozoRadioButton(final Context context) {
        super(context);
    }

    public SelrozoRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypefaceManager.getInstance().applyTypeface(this, context, attrs);
        }
    }

    public SelrozoRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            TypefaceManager.getInstance().applyTypeface(this, context, attrs);
        }
    }

    /**
     * Sets the text in two lines with different text-size.
     */
    public final void setTwoLineText(final CharSequence firstLineText, final CharSequence secondLineText) {
        // Only the second line is upper-cased; for example "5" and "km" become "5\nKM" with "5"
        // shown at 1.5 times the text size.
        Spannable span = new SpannableString(firstLineText + "\n" + secondLineText.toString().toUpperCase());
        span.setSpan(new RelativeSizeSpan(1.5f), 0, firstLineText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span starts at the newline, so the break and the second line stay at normal size.
        span.setSpan(new RelativeSizeSpan(1f), firstLineText.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }
}
