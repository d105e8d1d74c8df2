package com.selrozo.movescount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends TextView and shortens its text to fit the maximum number of lines.
 * Whenever the number of lines is greater than maxLine, it cuts the text at a word and appends "..." to it.
 */
public class EllipsizingTextView extends TextView {

    private boolean ellipsized;
    private final List<Object> listeners = new ArrayList<>();
    private boolean needsUpdate;

    private String fullText;

    /**
     * -1 means no line limit, and the full text is then shown unchanged.
     */
    private int maxLines = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // TextView reports Integer.MAX_VALUE when no line limit is set.
        this.maxLines = super.getMaxLines() == Integer.MAX_VALUE ? -1 : super.getMaxLines();
        this.lineSpacingMultiplier = getLineSpacingMultiplier();
        this.lineSpacingExtra = getLineSpacingExtra();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        needsUpdate = true;
    }

    /**
     * Returns the value stored here: the line limit from the layout or setMaxLines, -1 for none.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(float lineSpacingExtra, float lineSpacingMultiplier) {
        this.lineSpacingExtra = lineSpacingExtra;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        super.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
    }

    /**
     * Deliberately ignored; onDraw does its own truncation and clears the built-in ellipsize.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected

    }

    /**
     * remembers the full text unless the change comes from ellipsizing it
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // settingText is set while onDraw writes the shortened text, so that text never replaces
        // fullText.
        if (!settingText) {
            fullText = text.toString();
            needsUpdate = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Truncation runs in onDraw because buildLayout needs the laid-out width.
        if (needsUpdate) {
            super.setEllipsize(null);
            boolean newess = false;
            int maxLines = getMaxLines();

            String newText = fullText;
            if (maxLines != -1) {
                Layout layout = buildLayout(fullText);
                final int linesCount = layout.getLineCount();
                //First we check if there are to many lines
                if (linesCount > maxLines) {
                    // Index just past the last character that fits on the final allowed line.
                    int endLastLine = layout.getLineEnd(maxLines - 1);
                    //the text without ellipsized and without new line at end
                    newText = fullText.substring(0, endLastLine).trim();
                    //now we make sure that the non-ellipsized text plus ellipsis does not take more than maxLines lines
                    while (buildLayout(newText + "...").getLineCount() > maxLines) {
                        // Whole words are dropped from the end until the text plus "..." fits. A
                        // last word with no space stops the loop, and the result may still
                        // overflow.
                        int lastSpace = newText.lastIndexOf(' ');
                        if (lastSpace == -1) {
                            break;
                        }
                        newText = newText.substring(0, lastSpace);
                    }
                    newText = newText + "...";
                    newess = true;
                }
            }
            // setText is called only when the shown text would change, so drawing does not keep
            // resetting the text.
            if (!newText.equals(getText())) {
                settingText = true;
                try {
                    setText(newText);
                } finally {
                    settingText = false;
                }
            }
            needsUpdate = false;
            // ellipsized records whether the last pass shortened the text; it is updated only when
            // that state flips.
            if (newess != ellipsized) {
                ellipsized = newess;
                for (Object listener1 : listeners) {

                }
            }
        }
        super.onDraw(canvas);
    }

    private boolean settingText;

    private Layout buildLayout(String textForLayout) {
        return new StaticLayout(textForLayout, getPaint(), getWidth() - getPaddingLeft()
                - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineSpacingExtra, false);
    }

}
