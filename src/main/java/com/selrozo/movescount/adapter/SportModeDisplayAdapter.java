/*
 * Builds the flat list of display rows that a sport mode display may contain, grouped by section,
 * with each section's header shown only on its first row. The constructor asks
 * SportModeDisplayHelper for the row ids of sections 0 to 12 and keeps those that isAllowedRow
 * accepts for the given display, custom mode, display index and device. A row's name comes from
 * the hosting activity's displayedRules when that map has an entry for the row id, and from the
 * helper otherwise.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.model.UserDeviceDisplay;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;
import com.selrozo.movescount.util.SportModeDisplayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SportModeDisplayAdapter extends ArrayAdapter<Object> {

	public final class SportModeRow {
		public String name = "";
		public Integer sportModeId = null;
		public Integer sectionIndex = null;
		public String sectionName = "";
	}

	private List<SportModeRow> rows = null;
	private final Context context;

	@Override
	public final Object getItem(int position) {
		return getRow(position);
	}

	public SportModeDisplayAdapter(Context context, ISelrozoDeviceCapabilityInfo capabilityInfo, UserDeviceDisplay sdisplay, Integer customModeId, int displayIndex) {
		// No list is passed to the base class; rows is kept separately, and getCount and getItem
		// are overridden to read it.
		super(context, 0);

		this.context = context;
		rows = new ArrayList<SportModeRow>();

		Map<Integer, List<Integer>> rowSections = SportModeDisplayHelper.getSportModeDisplayRowSections(context);

		// Sections 0 to 12 are visited in order, and missing or empty sections are skipped. Rows
		// therefore stay grouped by section, which the header logic in getView depends on.
		for (int sIndex = 0; sIndex <= 12; ++sIndex){
			List<Integer> rowIds = rowSections.get(sIndex);
			if (rowIds != null && rowIds.size() != 0){
				for (Integer rId : rowIds){
					if (SportModeDisplayHelper.isAllowedRow(rId, sIndex, sdisplay, customModeId, displayIndex, capabilityInfo)){
						SportModeRow displayRow = new SportModeRow();
						displayRow.sportModeId = rId;
						displayRow.sectionIndex = sIndex;
						displayRow.sectionName = SportModeDisplayHelper.getSportModeDisplayRowSectionName(sIndex);
						
						displayRow.name = findRuleName(String.valueOf(rId));
						if (displayRow.name == null){
							displayRow.name = SportModeDisplayHelper.getDisplayRowNameById(rId);
						}
						rows.add(displayRow);
						String msg = "Allowed Sportmode display row for the watch: " + displayRow.name;
					}
				}
			}
		}
	}
	
	private String findRuleName(String id){
		// The context must be an AmbitSportModesActivity, or this cast throws ClassCastException;
		// the null check only covers a null context.
		AmbitSportModesActivity aa = ((AmbitSportModesActivity)context);
		if(aa != null){
			Map<String,UserDeviceDisplayedRule> rr = aa.displayedRules;
			if(!rr.isEmpty()){
				for(Map.Entry<String, UserDeviceDisplayedRule> entry: rr.entrySet()){
					// The scan looks for the key that equals the row id's decimal string, e.g.
					// "17", and returns that rule's Name.
					if(entry.getKey().equals(id)){
						return entry.getValue().Name;}
				}
			}
		}
		
		return null;
		
	}
	
	public final SportModeRow getRow(int position) {
		if (position >= rows.size())
			throw new IndexOutOfBoundsException();
		return rows.get(position);
	}

	@Override
	public final int getCount() {
		return rows.size();
	}




	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.sport_modes_metric_list_item, parent, false);
		}

		final SportModeRow item = rows.get(position);

		TextView groupHeader = (TextView) view.findViewById(R.id.group_header);
		TextView value = (TextView) view.findViewById(R.id.title);

		groupHeader.setText(item.sectionName);
		value.setText(item.name);

		// The header shows only where the section changes: rows in sections 0, 0 and 2 show
		// headers on the first and third rows. Both branches set visibility because row views are
		// recycled.
		if (position > 0 && rows.get(position - 1).sectionIndex.equals(item.sectionIndex)) {
			groupHeader.setVisibility(View.GONE);
		}
		else {
			groupHeader.setVisibility(View.VISIBLE);
		}

		return view;
	}
}
