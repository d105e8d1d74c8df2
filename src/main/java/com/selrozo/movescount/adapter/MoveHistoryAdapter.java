/*
 * Backs a list of move headers, newest first, and computes per-activity totals over them. The
 * constructor copies the data, sorts it by descending start time into allMoves, and keeps either
 * the whole list or its first limit entries as visibleMoves. shownMoves is what the list draws: it
 * starts as visibleMoves, and ActivityFilter replaces it on publish, either with visibleMoves
 * again or with every move of one activity. getView binds one row with a date, a duration, and
 * then either dive fields or a distance. The aggregate methods scan allMoves, so they ignore both
 * the limit and the filter, and they memoize each result per activity id and period.
 */
package com.selrozo.movescount.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.model.ActivitiesSpecification;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.view.GlyphIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public final class MoveHistoryAdapter extends ArrayAdapter implements Filterable {
	private final MetricFormatter formatter;
	/** Start time descending */
	public final List<MoveHeader> allMoves;
	public final Integer limit;
	/**
	 * This is either allMoves itself or a subList view of its first limit entries, so it shares
	 * elements and order with allMoves.
	 */
	private final List<MoveHeader> visibleMoves;
	/**
	 * The list that getCount, getItem, getItemId and getView read; it is swapped by the filter's
	 * publishResults.
	 */
	private List<MoveHeader> shownMoves;
	private final Context context;
	private final Filter filter;

	/**
	 * Selected activity type
	 */
	public Integer selectedActivityId;

	@Override
	public final Object getItem(int position) {
		return getHeader(position);
	}

	public MoveHistoryAdapter(Context context, MetricFormatter formatter, List<MoveHeader> data, Integer limit) {
		super(context, 0, data);
		this.formatter = formatter;
		// Copying lets the sort reorder only this adapter's list. Drawing reads the copy, because
		// getCount and getItem are overridden to ignore the list held by the base class.
		allMoves = new ArrayList<MoveHeader>(data);
		sortByStartTime(allMoves);
		this.limit = limit;
		// Example: with 50 moves and a limit of 20, only the 20 newest are visible; with a null
		// limit, or 20 moves or fewer, all are visible.
		if (limit != null && allMoves.size() > limit) {
			visibleMoves = allMoves.subList(0, limit);
		}
		else {
			visibleMoves = allMoves;
		}
		shownMoves = visibleMoves;
		if (!shownMoves.isEmpty())
			selectedActivityId = shownMoves.get(0).ActivityID;
		this.context = context;
		filter = new ActivityFilter();
	}

	@Override
	public final Filter getFilter() {
		return filter;
	}

	public final MoveHeader getHeader(int position) {
		if (position >= shownMoves.size())
			throw new IndexOutOfBoundsException();
		return shownMoves.get(position);
	}

	@Override
	public final long getItemId(int position) {
		if (position >= shownMoves.size())
			throw new IndexOutOfBoundsException();
		// Each row's id is the move's start time in milliseconds, so the id stays tied to the move
		// rather than to its row position, which is what hasStableIds reports.
		return shownMoves.get(position).LocalStartTime.getMillis();
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final int getCount() {
		// At most 200 rows are shown. With 350 shown moves, only the 200 newest are listed.
		return shownMoves != null ? Math.min(200, shownMoves.size()) : 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			final LayoutInflater inflater =
					(LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.moves_list_item, parent, false);
		}

		final MoveHeader move = shownMoves.get(position);

		if(move != null){

			// Odd positions get the highlight background and even ones the plain background. Both
			// branches set a color because a recycled row may still carry the other one.
			if (position % 2 == 1) {
				view.findViewById(R.id.moves_list_item_container).setBackgroundColor(context.getResources().getColor(R.color.selrozo_background_highlight));
			} else {
				view.findViewById(R.id.moves_list_item_container).setBackgroundColor(context.getResources().getColor(R.color.selrozo_background));
			}
			
			final GlyphIcon icon = (GlyphIcon) view.findViewById(R.id.item_icon_good);

			ActivitiesSpecification instance = ActivitiesSpecification.getInstance();
			// moveColor stays 0 when no ActivitiesSpecification instance exists or when the color
			// lookup throws IllegalArgumentException. That value is then used for both the icon
			// glyph and the date text.
			int moveColor = 0;
			String activityId= String.valueOf(move.ActivityID);

			if(instance!=null){
				try{
					moveColor = instance.getActivityColor(activityId);
				}
				catch(IllegalArgumentException error){
					String.format("Uknown Color for Activity: %s",move.ActivityID);
				}
			}

			if (icon != null && instance!=null) {

				icon.setGlyphColor(moveColor);
				
				// The icon spec is looked up by the activity id as a decimal string. Moves with a
				// MoveID get the filled glyph and dimension; all others get the normal ones.
				ActivitiesSpecification.ActivityIconSpecification spec = instance.getIconIdsByActivityId(activityId);
				//onko tämä suoritus tallennettu
				if(move.MoveID != null){
					icon.setIconId(spec.getActivityIconIdFilled());
					icon.setGlyphDimension(spec.getActivityIconDimensionFilled());
				}
				//tai onko tehty
				else {
					icon.setIconId(spec.getActivityIconIdNormal());
					icon.setGlyphDimension(spec.getActivityIconDimensionNormal());
				}
			}
			
			final TextView dateText = (TextView)view.findViewById(R.id.date);
			// The date shows LocalStartTime formatted as "EEE dd/MM", that is, an abbreviated
			// weekday followed by day/month such as "Mon 05/03", in the activity color.
			if(dateText != null){
				
				// formatointi paikalliseen aikavyöhykkeen
				DateTime localtime =  move.LocalStartTime;
				
				//laitetaan päivän esitys
				dateText.setText(localtime.toString("EEE dd/MM"));
				dateText.setTextColor(moveColor);
			}
									
			// The formatter splits the result into a value and a unit, which go to separate text
			// views; each is skipped if the row layout lacks that view.
			final FormattedValue duration = formatter.formatTime(move, Integer.valueOf(6));
			final TextView durationValue = (TextView) view.findViewById(R.id.duration);
			if (durationValue != null)
				durationValue.setText(duration.getValue());
			final TextView durationUnit = (TextView) view.findViewById(R.id.duration_unit);
			if (durationUnit != null)
				durationUnit.setText(duration.getUnit());

			//sukellus case
			if(move.ActivityID.intValue() == 52 || move.ActivityID.intValue() == 51){
								
				//piilotetaan bpm layout
				view.findViewById(R.id.distance_layout).setVisibility(View.GONE);
				// For activity IDs 51 and 52, the distance and bpm layouts are hidden and the
				// dive-mode and maximum-depth fields are shown instead.
				view.findViewById(R.id.bpm_layout).setVisibility(View.GONE);							

				//haetaan UI-textviewit
				final TextView divetypeValue = (TextView) view.findViewById(R.id.divetype_text);
				final TextView maxdepthValue = (TextView) view.findViewById(R.id.depth);
				final TextView maxdepthUnit = (TextView) view.findViewById(R.id.depth_unit);

				//sukellustyyppi
				final FormattedValue divetype = formatter.formatDiveMode(move);
				// A null dive mode clears the text, so a recycled row does not keep the previous
				// move's value.
				if(divetype != null){
					divetypeValue.setText(divetype.getValue());
				}else{
					divetypeValue.setText("");
				}

				//syvyys
				final FormattedValue depth = formatter.formatMaxDepth(move, 4);
				maxdepthValue.setText(depth.getValue());
				maxdepthUnit.setText(depth.getUnit());

				//näytetään nämä layoutit
				view.findViewById(R.id.divetype_layout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.maxdepth_layout).setVisibility(View.VISIBLE);				
			}

			else{
                //piilotetaan sukelluslayoutit
                view.findViewById(R.id.divetype_layout).setVisibility(View.GONE);
                // Each branch sets the visibility of both layout groups, because a recycled row
                // may have been last bound by the other branch.
                view.findViewById(R.id.maxdepth_layout).setVisibility(View.GONE);

				view.findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);

				final FormattedValue distance = formatter.formatDistance(move, Integer.valueOf(4));
				final TextView distanceValue = (TextView) view.findViewById(R.id.distance);	
				boolean hideDistance = false;
				
				// A null or "0" distance blanks both the value and the unit rather than showing a
				// zero.
				if(distance.getValue() == null || distance.getValue().equals("0")){
					hideDistance = true;
				}
				
				if (distanceValue != null){

					if (hideDistance)
						distanceValue.setText("");
					else
						distanceValue.setText(distance.getValue());

				}

				final TextView distanceUnit = (TextView) view.findViewById(R.id.distance_unit);
				if (distanceUnit != null){

					if (hideDistance)
						distanceUnit.setText("");
					else
						distanceUnit.setText(distance.getUnit());
				}
			}		
		}
		return view;
	}

	private void sortByStartTime(List<MoveHeader> headers){
		Collections.sort(headers, new Comparator<MoveHeader>(){

			@Override
			public final int compare(MoveHeader lhs, MoveHeader rhs) {
				// Comparing rhs to lhs reverses the natural order, so the newest start time comes
				// first.
				return rhs.LocalStartTime.compareTo(lhs.LocalStartTime);
			}
		});
	}

	/**
	 * The outer key is the activity id, where null means all activities (HashMap accepts a null
	 * key). The inner key is the period in days, where -1 means no limit. Nothing in this class
	 * clears these caches, so each value reflects the moves and the clock at its first
	 * computation.
	 */
	private final Map<String, Map<Integer, Double>> durationCache = new HashMap<String, Map<Integer, Double>>();
	private final Map<String, Map<Integer, Integer>> countCache = new HashMap<String, Map<Integer, Integer>>();
	private final Map<String, Map<Integer, Integer>> rowCache = new HashMap<String, Map<Integer, Integer>>();

	private final Map<String, Map<Integer, Integer>> distanceCache = new HashMap<String, Map<Integer, Integer>>();
	private final Map<String, Map<Integer, Float>> maxDepthCache = new HashMap<String, Map<Integer, Float>>();
	private final int periodDays = 30;

	@SuppressLint("UseSparseArrays")
	private static <K> Map<Integer, K> getOrCreateCache(
			Map<String, Map<Integer, K>> cache,
			String key) {
		// Creates the inner map on first use for a key, so callers can read and write it without a
		// null check.
		Map<Integer, K> map = cache.get(key);
		if (map == null) {
			map = new HashMap<Integer, K>();
			cache.put(key, map);
		}
		return map;
	}

	public final Integer countByActivity(String activityId) {
		final Map<Integer, Integer> map = getOrCreateCache(countCache, activityId);

		// Counts are cached under period -1, so every matching move is counted whatever its age.
		Integer cached = map.get(-1);
		if (cached == null) {
			cached = 0;
			for (MoveHeader x: allMoves) {
				// A null activityId matches every move; otherwise the id must equal the decimal
				// string of ActivityID, e.g. "3" matches ActivityID 3.
				if ((activityId == null || activityId.equals(Integer.toString(x.ActivityID))) && isWithinDays(x.LocalStartTime, -1))
					++cached;
			}
			map.put(-1, cached);
		}
		return cached;
	}

	public final Double getDurationLast30Days(String activityId) {
		return getDuration(activityId, 30);
	}

	/**
	 * Sums Duration over matching moves within periodDays and skips null durations. Each period
	 * gets its own cache entry, so 30 and 7 days are computed separately.
	 */
	public final Double getDuration(String activityId, int periodDays) {
		final Map<Integer, Double> map = getOrCreateCache(durationCache, activityId);

		Double cached = map.get(periodDays);
		if (cached == null) {
			cached = 0d;
			for (MoveHeader x: allMoves) {
				if (x.Duration != null && 
						(activityId == null || activityId.equals(Integer.toString(x.ActivityID))) && 
						isWithinDays(x.LocalStartTime, periodDays))
					cached += x.Duration;
			}
			map.put(periodDays, cached);
		}
		return cached;
	}

	public final int getDistanceLast30Days(String activityId) {
		final Map<Integer, Integer> map = getOrCreateCache(distanceCache, activityId);

		// Each distance is truncated to int before being added, e.g. 1200.7 and 800.9 sum to 2000.
		Integer cached = map.get(30);
		if (cached == null) {
			cached = 0;
			for (MoveHeader x: allMoves) {
				if (x.Distance != null && 
						(activityId == null || activityId.equals(Integer.toString(x.ActivityID))) && 
						isWithinDays(x.LocalStartTime, 30))
					cached += x.Distance.intValue();
			}
			map.put(30, cached);
		}
		return cached;
	}

	public final float getMaxDepth(String activityId) {
		final Map<Integer, Float> map = getOrCreateCache(maxDepthCache, activityId);

		// The maximum starts at 0, so zero or negative depths never replace it, and 0 is returned
		// when no matching move has dive data. The age check uses -1, so moves of any age count.
		Float cached = map.get(-1);
		if (cached == null) {
			cached = 0f;
			for (MoveHeader x: allMoves) {
				if (x.DiveData != null && 
						x.DiveData.MaximumDepth != null &&
						(activityId == null || activityId.equals(Integer.toString(x.ActivityID))) &&
						x.DiveData.MaximumDepth.floatValue() > cached && 
						isWithinDays(x.LocalStartTime, -1))
					cached = x.DiveData.MaximumDepth.floatValue();
			}
			map.put(-1, cached);
		}
		return cached;
	}

	/** A period of -1 days means no limit. */
	private final static boolean isWithinDays(DateTime date, int days) {
		// daysBetween counts whole days. With days 30, a move 29 days and 23 hours old counts as
		// 29 and is included, while one exactly 30 days old is excluded. Start times later than
		// now give negative counts and are always included.
		return days == -1 || Days.daysBetween(date, DateTime.now()).getDays() < days;
	}

	private final class ActivityFilter extends Filter {
		@Override
		protected final FilterResults performFiltering(CharSequence constraint) {
			final FilterResults result = new FilterResults();
			if (constraint == null) {
				result.values = visibleMoves;
				result.count = visibleMoves.size();
			}
			else {
				final List<MoveHeader> resultList = new ArrayList<MoveHeader>();
				for (MoveHeader x: allMoves) {
					if (constraint.equals(Integer.toString(x.ActivityID)))
						resultList.add(x);
				}
				result.values = resultList;
				result.count = resultList.size();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void publishResults(CharSequence constraint, FilterResults results) {
			// The results are sorted again so that a filtered list is also newest first. An empty
			// result invalidates the list view, while a non-empty one only notifies it of changed
			// data.
			shownMoves = (List<MoveHeader>)results.values;
			sortByStartTime(shownMoves);
			if (results.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}
}
