package com.selrozo.movescount.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selrozo.movescount.Styleables;
import com.selrozo.movescount.SelrozoApplication;

public class GlyphIcon extends View {
	/**
	 * Pixel sizes are computed once, when the class loads.
	 */
	public static final Float SMALL_SIZE = (float) SelrozoApplication.dpToPx(20);
	public static final Float LARGE_SIZE = (float) SelrozoApplication.dpToPx(32);

	private TextPaint paint;

	private int glyphColor = Color.WHITE;
	private float glyphDimension = 0;
	private String glyphString;
	private final Context context;

	// measured width of the glyph string
	private float textWidth;

	public GlyphIcon(Context context) {
		super(context);
		this.context = context;
		readAttributes(null, 0);
	}

	public GlyphIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs, 0);
	}

	public GlyphIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(attrs, defStyle);
	}

	private void readAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.PreferenceStyleables.GlyphIcon, defStyle, 0);

		// Index 0 is the glyph string, 1 the dimension (used as text size) and 2 the color.
		// Missing values keep the field defaults.
		glyphString = array.getString(0);
		glyphColor = array.getColor(2, glyphColor);
		glyphDimension = array.getDimension(1, glyphDimension);

		array.recycle();

		// Set up a default TextPaint object
		paint = new TextPaint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);

		updatePaint();
	}

	private void updatePaint() {
        paint.setTextSize(glyphDimension);
        paint.setColor(glyphColor);

        Typeface typeface;

        // The asset font is not loaded in the layout editor, where the default typeface is used.
        if (! isInEditMode()) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SelrozoIcon-Regular.otf");
            paint.setTypeface(typeface);
        }

        // Measured after the size and typeface are set, so the width used for centring matches
        // what is drawn.
        textWidth = glyphString == null ? 0 : paint.measureText(glyphString);

		invalidate();
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // Get paddings
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        // Get view size excluding paddings
        final int contentWidth = getWidth() - paddingLeft - paddingRight;
        final int contentHeight = getHeight() - paddingTop - paddingBottom;

		// Centres horizontally. Example: content width 100 and text width 40 give x = padding +
		// 30.
		final float x = paddingLeft + (contentWidth - this.textWidth) / 2;
        // This puts the baseline half the text size below the vertical centre. Example: content
        // height 100 and size 40 give y = padding + 70.
        final float y = paddingTop + (contentHeight + this.glyphDimension) / 2;

		if (glyphString != null) {
			canvas.drawText(glyphString, x, y, paint);
		}
	}

	/**
	 * Gets the glyph string.
	 *
	 * @return the glyph string
	 */
	public String getGlyphString() {
		return glyphString;
	}

	/**
	 * Sets the glyph string to draw.
	 *
	 * @param newString the glyph string to draw
	 */
	public void setGlyphString(String newString) {
		glyphString = newString;
		updatePaint();
	}

	/**
	 * Gets the glyph color.
	 *
	 * @return the glyph color
	 */
	public int getGlyphColor() {
		return glyphColor;
	}

	/**
	 * Sets the glyph color.
	 *
	 * @param newColor the glyph color to use
	 */
	public void setGlyphColor(int newColor) {
		glyphColor = newColor;
		updatePaint();
	}

	/**
	 * Gets the glyph dimension, used as the text size.
	 *
	 * @return the glyph dimension
	 */
	public float getGlyphDimension() {
		return glyphDimension;
	}

	/**
	 * Sets the glyph dimension, used as the text size.
	 *
	 * @param newDimension the glyph dimension to use
	 */
	public void setGlyphDimension(float newDimension) {
		glyphDimension = newDimension;
		updatePaint();
	}

	public void setIconId(String iconId) {
		if (iconId != null) {
			// The first two characters are skipped and the rest is parsed as hexadecimal; "0x41"
			// gives 65, char 'A'. Input that is shorter or not hex throws, and the cast keeps only
			// the low 16 bits.
			final int decValue = Integer.parseInt(iconId.substring(2), 16);
			final char glyph = (char) decValue;
			glyphString = Character.toString(glyph);
			updatePaint();
		}
	}
}
