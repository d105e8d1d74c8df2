/*
 * Feeling graph insight element that returns fixed type, bundle and class identifiers and shows a
 * text label as its accessory view. The label is created only if a view with id accessory_view
 * already exists after the superclass constructor runs. Otherwise setLabelText does nothing.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.selrozo.movescount.android.R;

public class FeelingInsightElementView extends InsightElementView {
	private SelrozoTextView labelView = null;

	public enum Granularity {
		WEEKS, // 0
		MONTHS // 1
	}

	public FeelingInsightElementView(Context context) {
		super(context);
		inflateLayout(context);

	}

	public FeelingInsightElementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public FeelingInsightElementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	@Override
	public final String getElementType() {
		return "FeelingGraph";
	}

	@Override
	public final String getBundleName() {
		return "FeelingInsightElement.bundle";
	}

	@Override
	public final String getClassName() {
		return "Feeling";
	}

	@Override
	public final String getHeaderText() {
		// The header text is always empty.
		return "";
	}

	/**
	 * A null label becomes "FAIL", and at most one leading and one trailing double quote are
	 * removed, so "\"Good\"" is shown as Good.
	 */
	public void setLabelText(String osFeelingLabel) {
		if (labelView != null) {
			if (osFeelingLabel == null) {
				osFeelingLabel = "FAIL";
			}
			if (osFeelingLabel.startsWith("\"")) {
				osFeelingLabel = osFeelingLabel.substring(1, osFeelingLabel.length());
			}
			if (osFeelingLabel.endsWith("\"")) {
				osFeelingLabel = osFeelingLabel.substring(0, osFeelingLabel.length() - 1);
			}
			labelView.setText(osFeelingLabel);
		}
	}

	private void inflateLayout(Context context) {
		final View accessoryView = findViewById(R.id.accessory_view);
		if (accessoryView != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent view and then handed to setAccessoryView to place.
			labelView = (SelrozoTextView) inflater.inflate(R.layout.insight_element_label, null);
			setAccessoryView(labelView);
		}
	}
}
