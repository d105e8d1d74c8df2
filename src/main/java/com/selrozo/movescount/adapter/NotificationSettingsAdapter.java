/*
 * Binds notification setting rows (an icon, a title and a switch) to a list and forwards each
 * switch change to the fragment given to the constructor. After forwarding a change, the adapter
 * asks the list to redraw its rows.
 */
package com.selrozo.movescount.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.NotificationSettingsRowItem;
import com.selrozo.movescount.util.NotificationSettingsStorage;

import java.util.List;

public final class NotificationSettingsAdapter extends BaseAdapter {

	private final Context context;
	public final NotificationSettingsStorage storage;
	private final List<NotificationSettingsRowItem> rows;
	private RowToggleListener listener = null;

	public interface RowToggleListener {
		void onRowToggled(int position, boolean enabled);
	}

	public NotificationSettingsAdapter(Context context, NotificationSettingsStorage storage, List<NotificationSettingsRowItem> rows, Fragment fragment) {
		this.context = context;
		this.storage = storage;
		this.rows = rows;
		// The fragment must implement RowToggleListener, otherwise this cast throws
		// ClassCastException. A null fragment leaves listener null, and switch changes are then
		// ignored.
		this.listener = (RowToggleListener) fragment;
	}

	@Override
	public final Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public final int getCount() {
		return rows.size();
	}

	public final NotificationSettingsRowItem getRow(int position) {
		return rows.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the index of the first row equal to the one at this position, which equals
		// position unless an earlier row is equal to it.
		return rows.indexOf(getRow(position));
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			final LayoutInflater inflater =
					(LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.fragment_notification_settings_list_item, parent, false);
		}

		final NotificationSettingsRowItem item = rows.get(position);

		final ImageView icon = (ImageView) view.findViewById(R.id.item_icon_good);
		icon.setImageDrawable(item.getIcon());

		final TextView title = (TextView) view.findViewById(R.id.item_title);
		title.setText(item.getTitle());

		final Switch toggle = (Switch) view.findViewById(R.id.item_switch);
		toggle.setOnCheckedChangeListener(null); // To prevent recursive calls onCheckedChanged <-> onRowToggled
		toggle.setChecked(item.getEnabled());
		// The listener captures this binding's position and is replaced on every bind, so a
		// recycled switch always reports the row it currently shows.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (NotificationSettingsAdapter.this.listener != null) {
					NotificationSettingsAdapter.this.listener.onRowToggled(position, isChecked);
					// After the fragment handles the toggle, the redraw re-binds every switch from
					// item.getEnabled().
					NotificationSettingsAdapter.this.notifyDataSetChanged();
				}
			}
		};
		toggle.setOnCheckedChangeListener(listener);

		return view;
	}
}
