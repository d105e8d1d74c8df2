/*
 * Shows a list of custom modes as list rows, one inflated row per mode with the mode's name in
 * upper case. getItem, getMode and getCount all read the list given to the constructor, which is
 * also handed to the base ArrayAdapter.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.UserDeviceCustomMode;

import java.util.List;

public final class CustomModeAdapter extends ArrayAdapter {

	private final List<UserDeviceCustomMode> modes;
	private final Context context;

	@Override
	public final Object getItem(int position) {
		return getMode(position);
	}

	public CustomModeAdapter(Context context, List<UserDeviceCustomMode> modes) {
		super(context, 0, modes);
		this.modes = modes;
		this.context = context;
	}

	public final UserDeviceCustomMode getMode(int position) {
		// Only the upper bound is checked here; a negative position goes on to List.get, which
		// throws its own IndexOutOfBoundsException.
		if (position >= modes.size())
			throw new IndexOutOfBoundsException();
		return modes.get(position);
	}

	@Override
	public final int getCount() {
		return modes.size();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A recycled row from the list is reused when one is supplied, so inflation happens only
		// for new rows; passing false leaves attaching the row to the list itself.
		if (view == null) {
			final LayoutInflater inflater = 
					(LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.sport_mode_multi_list_item, parent, false);
		}

		final UserDeviceCustomMode item = modes.get(position);		
		// A null name becomes the empty string so that toUpperCase cannot fail.
		String name = (item.Name == null ? "" : item.Name);

		((TextView)view.findViewById(R.id.title)).setText(name.toUpperCase());

		return view;
	}
}
