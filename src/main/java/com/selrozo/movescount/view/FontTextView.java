/*
 * TextView whose attribute-taking constructors pass the XML attributes to TypefaceManager to set
 * its typeface; the context-only constructor leaves the default typeface.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrozo.movescount.util.TypefaceManager;

public class FontTextView extends TextView {

	public FontTextView(Context context) {
		super(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(attrs);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(attrs);
	}

	private void setFont(AttributeSet attrs) {
		TypefaceManager.getInstance().applyTypeface(this, getContext(), attrs);
	}
}
