/*
 * Supplies the insight pages for a ViewPager. The constructor builds four holders once, each keyed
 * by a tag string and holding a presenter and a layout. updateAdapter rebuilds the ordered list of
 * visible pages from a MoveHistoryAdapter and passes the adapter to presenters that are already
 * attached. instantiateItem inflates each holder's view once and reuses it after that.
 * onPageSelected attaches a presenter to its view the first time its page is selected while the
 * view exists, and records currentPage, which instantiateItem and updateAdapter both read.
 */
package com.selrozo.movescount.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.activitytrend.TrendSummary;
import com.selrozo.movescount.adapter.MoveHistoryAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.DiveTotalsGraphWidgetPresenter;
import com.selrozo.movescount.model.FeelingGraphWidgetPresenter;
import com.selrozo.movescount.model.InsightElementPresenter;
import com.selrozo.movescount.model.TotalsGraphWidgetPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InsightPagerAdapter extends PagerAdapter implements OnPageChangeListener {

	private final Context context;
	private final TrendSummary trendController;

	/**
	 * -1 means no page has been selected yet, so no position matches it in instantiateItem.
	 */
	private int currentPage = -1;
	public ViewPager pager;

	private MoveHistoryAdapter adapter;

	/**
	 * Holds all four holders keyed by tag. visibleElements holds the subset that is paged right
	 * now, in display order, and getCount and every position lookup use that list.
	 */
	public final Map<String, InsightElementHolder<? extends InsightElementView>> elements;
	private final List<InsightElementHolder<? extends InsightElementView>> visibleElements;

	/**
	 * Holds the selected activity id, copied from the adapter on each update, which mapPosition
	 * reads.
	 */
	private Integer sportId;

    public InsightPagerAdapter(Context context, TrendSummary controller,
                               TotalsGraphWidgetPresenter totalsPresenter, ActivityTrendGraphWidgetPresenter trendPresenter,
                               FeelingGraphWidgetPresenter feelingPresenter, DiveTotalsGraphWidgetPresenter diveTotalsPresenter) {
        super();

		this.context = context;
		trendController = controller;

		elements = new HashMap<String, InsightElementHolder<? extends InsightElementView>>();
		visibleElements = new ArrayList<InsightElementHolder<? extends InsightElementView>>();

		elements.put("TrainingTotals",
				new InsightElementHolder<>(totalsPresenter, R.layout.insight_element_training_totals_root, "TrainingTotals"));
		elements.put("Feeling", new InsightElementHolder<>(feelingPresenter,
				R.layout.insight_element_feeling_root, "Feeling"));
		elements.put("DiveTotals",
                new InsightElementHolder<>(diveTotalsPresenter, R.layout.insight_element_dive_totals_root, "DiveTotals"));
        elements.put("ActivityTrend", new InsightElementHolder<>(trendPresenter, R.layout.insight_element_activity_trend_root,
				"ActivityTrend"));
	}

	@Override
	public int getCount() {
		return visibleElements.size();
	}

	public void updateAdapter(MoveHistoryAdapter adapter) {
		// Takes a copy before the rebuild so the change check can compare against it.
		// InsightElementHolder does not override equals, so the list comparison matches holders by
		// identity and order.
		List<InsightElementHolder<? extends InsightElementView>> previousElements =
				new ArrayList<InsightElementHolder<? extends InsightElementView>>(visibleElements);

		this.adapter = adapter;
		sportId = adapter.selectedActivityId;

		// Only attached holders are refreshed here. An unattached holder gets the adapter later,
		// through onResume in onPageSelected.
		for (InsightElementHolder<? extends InsightElementView> holder : elements.values()) {
			if (holder.attached) {
				holder.presenter.setAdapter(adapter);
				holder.presenter.updateGraph();
			}
		}

		visibleElements.clear();

		visibleElements.add(elements.get("TrainingTotals"));

		// With no trend data the trend page is left out and a refresh is requested. The page only
		// appears on a later updateAdapter call once hasTrendData returns true.
		if (trendController.hasTrendData()) {
			visibleElements.add(elements.get("ActivityTrend"));
		} else {
			trendController.refresh();
		}

		visibleElements.add(elements.get("Feeling"));

		// Activity ids 52 and 51 are the ones shown in the dive totals page
		int diveCount = adapter.countByActivity(Integer.toString(52))
				+ adapter.countByActivity(Integer.toString(51));
		// For example, two moves with id 52 and none with 51 give diveCount 2, so the dive page
		// goes last: index 3 with the trend page shown, or 2 without it.
		if (diveCount > 0) {
			visibleElements.add(elements.get("DiveTotals"));
		}

		// The pager is told about the change only when the visible page list differs. If the list shrank
		// past the current page, it goes back to the first page.
		if (!visibleElements.equals(previousElements)) {
			super.notifyDataSetChanged();
			if (currentPage >= getCount()) {
				pager.setCurrentItem(0);
			}
		}

		if (pager != null) {
			// mapPosition(0) returns 0 unless the selected sport is 52 or 51.
			pager.setCurrentItem(mapPosition(0));
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// Positions come from visibleElements, so they follow the order built in updateAdapter.
		InsightElementHolder holder = visibleElements.get(position);

		// The view is inflated once per holder and kept in the holder, so the same instance comes
		// back after destroyItem. The tag identifies the page.
		if (holder.view == null) {
			holder.view = (InsightElementView) inflater.inflate(holder.layoutId, null);
			holder.view.setTag(holder.tag);
		}

		View view = holder.view;
		if (view != null) {
			// A reused view may still sit in a container, and ViewGroup.addView throws for a child
			// that already has a parent, so it is detached first.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}

			container.addView(view, 0);

			// If this page was selected before its view existed, onPageSelected could not attach
			// the presenter then. Calling it now completes the attach.
			if (currentPage == position) {
				onPageSelected(position);
			}
		}

		return view;
	}

	/**
	 * For example, with sportId 51 and pages [TrainingTotals, ActivityTrend, Feeling, DiveTotals]
	 * this returns 3. If DiveTotals is not visible, indexOf gives -1. For any other sport, or a
	 * null id, the position passes through unchanged.
	 */
	public int mapPosition(int position) {
		if (sportId != null) {
			if (sportId == 52 || sportId == 51) {
				return visibleElements.indexOf(elements.get("DiveTotals"));
			}
		}
		return position;
	}

	/**
	 * A page that moved reports its new index and one that left the list reports POSITION_NONE, so
	 * notifyDataSetChanged replaces stale pages.
	 */
	@Override
	public int getItemPosition(Object object) {
		for (int i = 0; i < visibleElements.size(); i++) {
			if (visibleElements.get(i).view == object) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so the key and the view
		// are compared directly.
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the container loses the view; the holder keeps it for the next instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A position past the list end is ignored, but currentPage is still recorded.
		if (visibleElements.size() > position) {
			InsightElementHolder holder = visibleElements.get(position);
			boolean hasView = (visibleElements.get(position).view != null);

			// The presenter is attached at most once per holder. After that, new data reaches it
			// through the attached loop in updateAdapter.
			if (!holder.attached && hasView) {
				holder.presenter.onResume(context, holder.view, adapter);
				holder.attached = true;
			}
		}
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Pairs a presenter with its layout id and tag, the view inflated on demand, and whether the
	 * presenter has been attached to that view.
	 */
	public final class InsightElementHolder<T extends InsightElementView> {

		public final InsightElementPresenter<T> presenter;
		final int layoutId;
		final String tag;

		T view;
		public boolean attached = false;

        public InsightElementHolder(InsightElementPresenter<T> presenter, int layoutId, String tag) {
            this.presenter = presenter;
            this.layoutId = layoutId;
            this.tag = tag;
        }
    }
}
