/*
 * Pages through a list of text labels, one inflated page per label, and records each page's
 * SelrozoTextView at its position in views. applyPageOffset, fed the pager's scroll position and
 * offset, highlights and enlarges the page nearer the center and scales its two neighbours along a
 * sine curve. Every other recorded page is dimmed and drawn at its smallest size. Text sizing
 * first lets the view fit its text, then freezes that size as the maximum for later scaling.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.SelrozoTextView;

import java.util.ArrayList;
import java.util.List;

public class SelrozoTextPagerAdapter extends PagerAdapter {

	protected final List<String> labels;
	protected final List<SelrozoTextView> views;
	protected final Context context;

	public SelrozoTextPagerAdapter(Context context, List<String> labels) {
		this.context = context;
		this.labels = labels;
		this.views = new ArrayList<SelrozoTextView>();
		// views is filled with one null per label so that set can store a page at any position, in
		// any order of instantiation.
		for (int x = 0; x < this.labels.size(); ++x)
			views.add(null);
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		final View page = inflater.inflate(R.layout.pager_template_text, container, false);

		final SelrozoTextView text = (SelrozoTextView)page.findViewById(R.id.pager_text);
		text.setText(getTitle(position));
		text.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
		text.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		// destroyItem only removes the page from the container; this slot keeps referring to the
		// text view, and applyPageOffset still styles it.
		views.set(position, text);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}

	@Override
	public float getPageWidth(int position) {
		return 1.0f;
	}

	public final String getLabel(int position) {
		return labels.get(position);
	}

	public final int indexOfLabel(String label) {
		for (int x = 0; x < labels.size(); ++x)
			if (labels.get(x).equals(label))
				return x;
		return -1;
	}

	public final void applyPageOffset(int position, float offset) {
		// Past the halfway point the next page becomes the centered one and the offset turns
		// negative: position 2 with offset 0.7 becomes position 3 with offset -0.3.
		if (offset > 0.5d) {
			++position;
			offset -= 1f;
		}
		final SelrozoTextView forwardInstance = views.get(position);
		final SelrozoTextView backwardInstance;
		final SelrozoTextView anotherForwardInstance;
		setHighlighted(forwardInstance, true);
		setTextScale(forwardInstance, 1f);
		// curve = (sin(pi*offset)+1)/2. Offset 0 gives 0.5 for both neighbours; offset -0.3 gives
		// about 0.095 for the next page and 0.905 for the previous one, so the page being left
		// stays nearly full size.
		final float curve = (float)((Math.sin(Math.PI * offset) + 1d) / 2f);
		final float rcurve = 1f - curve;
		if (position < views.size() - 1) {
			anotherForwardInstance = views.get(position + 1);
			if (anotherForwardInstance != null) {
				setHighlighted(anotherForwardInstance, false);
				setTextScale(anotherForwardInstance, curve);
			}
		}
		else {
			anotherForwardInstance = null;
		}
		if (position > 0) {
			backwardInstance = views.get(position - 1);
			if (backwardInstance != null) {
				setHighlighted(backwardInstance, false);
				setTextScale(backwardInstance, rcurve);
			}
		}
		else {
			backwardInstance = null;
		}
		for (SelrozoTextView field: views) {
			// Pages other than the centered one and its two neighbours get scale 0, which is two
			// thirds of their maximum size.
			if (field != null && field != forwardInstance && field != backwardInstance && field != anotherForwardInstance) {
				setHighlighted(field, false);
				setTextScale(field, 0f);
			}
		}
	}

	private void setHighlighted(SelrozoTextView view, boolean enabled) {
		if (enabled)
			view.setTextColor(context.getResources().getColor(R.color.selrozo_text));
		else
			view.setTextColor(context.getResources().getColor(R.color.selrozo_text_secondary));
	}

	/**
	 * On the first call, the current auto-fitted size is frozen as the maximum and size-to-fit is
	 * turned off. After that, the size is max - max/3*(1-scale): with a 30px maximum, scale 1
	 * gives 30px, 0.5 gives 25px and 0 gives 20px.
	 */
	private static void setTextScale(SelrozoTextView view, float scale) {
		if (view.isSizeToFit()) {
			final float size = view.getTextSize();
			view.setSizeToFit(false);
			view.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		final float maxSize = view.getMaxTextSize();
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize - (maxSize/3f * (1f - scale)));
	}

	/**
	 * Overridable so that subclasses can show page text different from the label used by getLabel
	 * and indexOfLabel.
	 */
	protected String getTitle(int position) {
		return labels.get(position);
	}
}
