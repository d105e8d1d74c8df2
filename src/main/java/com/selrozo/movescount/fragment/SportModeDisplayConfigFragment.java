/*
 * Edits one display of a custom sport mode in place. It shows the display's rows according to its
 * type, and hands row picks to the hosting activity's SportModeListener with a row selector (1, 2,
 * or 3 for a list entry) and a list position. It removes rows or the whole display by changing the
 * shared model objects. newInstance reuses one static fragment, only swapping its mode and
 * display, and onDestroy clears that static and fires callback. Every edit is followed by
 * updateRows, which rebuilds the row texts and the list adapter from the display. To turn a row id
 * into a name, SportModeDisplayHelper's string is parsed as an index into
 * customMode.DisplayedRuleIDs, and that rule id is then looked up in the activity's displayedRules
 * map.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceDisplay;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.util.SportModeDisplayHelper;
import com.selrozo.movescount.view.SelrozoTextView;

import java.util.ArrayList;

/**
 * Custom Mode Display Editor
 */
public final class SportModeDisplayConfigFragment extends Fragment {
	/**
	 * Held by reference, so removeRow and the delete button change the caller's mode and display
	 * objects directly.
	 */
	private UserDeviceCustomMode customMode;
	private UserDeviceDisplay display;
	/**
	 * Set in onAttach from the host activity, and receives the row-selection requests.
	 */
	private SportModesListFragment.SportModeListener listener;

	public interface DisplayEditListener {
		void onChanged();
	}

	/**
	 * Notified once, from onDestroy. When it is null, nobody is told that editing ended.
	 */
	public DisplayEditListener callback = null;

	/**
	 * Single shared fragment handed out by newInstance, and cleared in onDestroy.
	 */
	static SportModeDisplayConfigFragment instance = null;

	/**
	 * Creates a new instance
	 *
	 * @param customMode
	 *            the custom mode we are editing
	 * @param display
	 *            the data display the user is editing
	 */
	public static SportModeDisplayConfigFragment newInstance(UserDeviceCustomMode customMode,
			UserDeviceDisplay display) {
		// The arguments bundle is only set on first creation. Later calls return the same fragment
		// and just replace its mode and display.
		if (instance == null) {
			instance = new SportModeDisplayConfigFragment();
			Bundle args = new Bundle();
			instance.setArguments(args);
		}
		instance.customMode = customMode;
		instance.display = display;

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sport_mode_display_config, container,
				false);

		deleteDisplayButton = (SelrozoTextView) view.findViewById(R.id.button_delete_display);
		deleteRow1Button = (ImageButton) view.findViewById(R.id.button_delete_row1);
		row1Text = (SelrozoTextView) view.findViewById(R.id.display_row_1);
		row2Text = (SelrozoTextView) view.findViewById(R.id.display_row_2);
		viewsList = (ListView) view.findViewById(R.id.listview_row3);

		row1Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For types 1, 8 and 9 updateRows blanks row1Text, so clicks there do nothing. For
				// types 4 and 6 it holds "+", which starts a pick for row 1.
				if (row1Text.getText().length() > 0) {
					// Clearing the visible hint makes onResume and onCreateOptionsMenu skip their
					// visible-only work while the selection screen takes over.
					setUserVisibleHint(false);
					listener.onDisplayOrderChanged(display, 1, 0);
				}
			}
		});

		row2Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserVisibleHint(false);
				listener.onDisplayOrderChanged(display, 2, 0);
			}
		});

		deleteRow1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row 1 removal shifts row 2 up, so the screen must be rebuilt right after.
				removeRow(1, 0);

				updateRows();
			}
		});

		// At least one display must exist
		if (customMode.Displays.size() == 1) {
			// Only checked when the view is created. Deleting other displays later does not
			// re-enable the button here.
			deleteDisplayButton.setEnabled(false);
		}

		deleteDisplayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contains check turns a repeated click, after the display is already removed,
				// into a no-op.
				if (customMode.Displays.contains(display)) {
					customMode.Displays.remove(display);

					// A fragment tagged "SportModeDetails" must exist here, or refreshPager is
					// called on null.
					SportModeDetailsFragment pane = (SportModeDetailsFragment) getFragmentManager()
							.findFragmentByTag("SportModeDetails");
					// The details pager is refreshed so it drops the removed display before the
					// back press leaves this editor.
					pane.refreshPager();

					getActivity().onBackPressed();
				}
			}
		});

		return view;
	}

	/**
	 * Get a display row name for display prefix id
	 *
	 * @param	ID          Parameter ID
	 * @return              Parameter name to display, or the given ID if it is not a number
	 */

	private String getRowName(String ID) {

		// The host activity must be an AmbitSportModesActivity, or this cast throws
		// ClassCastException.
		final AmbitSportModesActivity parent = (AmbitSportModesActivity) getActivity();
		Integer idx = -1;
		String rowName = ID;
		try
		{
			// If ID is not a number, the swallowed NumberFormatException leaves rowName equal to
			// ID. Example: ID "3" with a DisplayedRuleIDs of size 2 is out of range, so rowID
			// stays empty and no name is found.
			idx = Integer.valueOf(ID);

			String rowID = "";
			if (idx >= 0 && idx < customMode.DisplayedRuleIDs.size()) {
				rowID = customMode.DisplayedRuleIDs.get(idx);
			}

			// Only reached after a successful parse, so a numeric ID whose rule is not in
			// displayedRules gives an empty name.
			rowName = "";
			if (parent.displayedRules.containsKey(rowID)) {
				rowName = parent.displayedRules.get(rowID).Name;
			}
		} catch (NumberFormatException nfe) { }

		return rowName;

	}

	/**
	 * Removes a row from the edited display
	 *
	 * @param row
	 *            1 for row 1, 2 for row 2, anything else for an entry of the views list
	 * @param position
	 *            position in the views list
	 */
	private void removeRow(int row, int position) {
		// Example: type 5 with Row1=a, Row2=b, Views=[c] becomes Row1=b, Row2=null, type 6.
		// Without Views it becomes type 4 and Views is set to null.
		if (row == 1) {
			SportModeDisplayHelper.removeDisplayedRuleID(display.Row1, customMode);

			// If we have that button visible the row 2 value exist for
			// sure
			display.Row1 = display.Row2;
			display.Row2 = null;

			// Build proper display screen for the selected parameter
			if (display.Views != null && !display.Views.isEmpty()) {
				display.Type = 6;
			} else {
				display.Type = 4;
				display.Views = null;
			}
		} else if (row == 2) {
			// For type 5 the cleared row is Row2. For other types it is Row1. Either way the row
			// gets the value 23 after its rule id is released.
			if (display.Type.intValue() == 5) {
				SportModeDisplayHelper.removeDisplayedRuleID(display.Row2, customMode);
				display.Row2 = 23;
			} else {
				SportModeDisplayHelper.removeDisplayedRuleID(display.Row1, customMode);
				display.Row1 = 23;
			}
		} else {
			// position is an int, so List.remove(int) removes by index, not by the Integer value
			// stored there.
			SportModeDisplayHelper.removeDisplayedRuleID(display.Views.get(position), customMode);

			display.Views.remove(position);

			// With no list entries and no second row left, the display falls back to type 4 with a
			// null Views.
			if (display.Views.isEmpty() && display.Row2 == null) {
				display.Type = 4;
				display.Views = null;
			}
		}
	}

	/**
	 * Updates the rows visible on this display config screen
	 */
	public void updateRows() {
		String row1 = "";
		String row2 = "";

		if (display.Row1 != null)
			row1 = getRowName(SportModeDisplayHelper.getDisplayRowNameById(display.Row1));
		if (display.Row2 != null)
			row2 = getRowName(SportModeDisplayHelper.getDisplayRowNameById(display.Row2));

		// Switching on the boxed Type throws NullPointerException if Type is null.
		switch (display.Type) {
			// A graph display: the name of Row1 is formatted into the graph text, and the list and
			// the row 1 delete button are hidden.
			case 1:
			{
				row1Text.setText("");
				row2Text.setText(String.format(getString(R.string.sport_mode_display_config_fragment_graph_text), row1));
				deleteRow1Button.setVisibility(View.INVISIBLE);
				viewsList.setVisibility(View.INVISIBLE);
				break;
			}
			// Single main row: Row1's name is shown in the second text, and the first text offers
			// "+" to add a row above it.
			case 4:
			case 6:
			{
				row1Text.setText("+");
				row2Text.setText(row1);
				deleteRow1Button.setVisibility(View.INVISIBLE);
				viewsList.setVisibility(View.VISIBLE);
				break;
			}
			// Two rows, each of which can be removed. The delete button only appears for this
			// type.
			case 5:
			{
				row1Text.setText(row1);
				row2Text.setText(row2);
				deleteRow1Button.setVisibility(View.VISIBLE);
				viewsList.setVisibility(View.VISIBLE);
				break;
			}
			// Types 8 and 9 name fixed row ids (72 and 71) rather than the display's own rows.
			case 8:
			{
				String G = getRowName(SportModeDisplayHelper.getDisplayRowNameById(72));
				row1Text.setText("");
				row2Text.setText(String.format(getString(R.string.sport_mode_display_config_fragment_graph_text), G));
				deleteRow1Button.setVisibility(View.INVISIBLE);
				viewsList.setVisibility(View.INVISIBLE);
				break;
			}
			case 9:
			{
				String G = getRowName(SportModeDisplayHelper.getDisplayRowNameById(71));
				row1Text.setText("");
				row2Text.setText(String.format(getString(R.string.sport_mode_display_config_fragment_graph_text), G));
				deleteRow1Button.setVisibility(View.INVISIBLE);
				viewsList.setVisibility(View.INVISIBLE);
				break;
			}
			// Other types leave texts and visibilities as they were before.
			default:
				break;
		}

		ArrayList<String> viewsName = new ArrayList<>();
		if (display.Views != null && !display.Views.isEmpty()) {
			for (Integer view : display.Views) {
				String vName = getRowName(SportModeDisplayHelper.getDisplayRowNameById(view));
				viewsName.add(vName);
			}

		}

		// A trailing "+" entry is always added as the add slot. Example: five views plus "+" make
		// six items, and the adapter then hides the "+" row.
		viewsName.add("+");
		// Create our simple adapter
		MetricAdapter adapter = new MetricAdapter(getActivity(), viewsName);
		viewsList.setAdapter(adapter);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.app.Fragment#onViewCreated(android.view.View,
	 * android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs once the view fields were set in onCreateView, so the first render happens here.
		updateRows();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The activity must implement SportModeListener. Otherwise a ClassCastException naming
			// the activity is thrown.
			listener = (SportModesListFragment.SportModeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMoveSelectedListener");
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing only when it is this fragment keeps a newer shared instance from being dropped.
		if (instance == this) {
			instance = null;
		}
		if (callback != null) {
			callback.onChanged();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		if (getUserVisibleHint()) {
			Analytics.logEvent("Did navigate to SportModeScreenView");
		}
		updateTitle();
		super.onResume();
	}

	/**
	 * Updates the title text into the containing activity's action bar
	 */
	public void updateTitle() {
		// Set header text
		BaseActivity act = (BaseActivity) getActivity();
		if(customMode!=null){
			act.setTitleText(customMode.Name);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Fragment#onCreateOptionsMenu(android.view.Menu,
	 * android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only while visible is the empty menu inflated, so the screen shows no items of its own.
		if (getUserVisibleHint()) {
			getActivity().invalidateOptionsMenu();
			inflater.inflate(R.menu.menu_empty, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.app.Fragment#onOptionsItemSelected(android.view
	 * .MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();

				break;
		}

		// Returns true for every item, so no selection is passed on to other handlers.
		return true;
	}

	/**
	 * View references assigned in onCreateView. They are null before it runs.
	 */
	SelrozoTextView deleteDisplayButton;
	ImageButton deleteRow1Button;
	SelrozoTextView row1Text;
	SelrozoTextView row2Text;
	ListView viewsList;

	/**
	 * Shows one name per list entry with a delete button. Each getView inflates a new row and
	 * reads positions back from the ListView.
	 */
	private final class MetricAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final ArrayList<String> items;

		public MetricAdapter(Context context, ArrayList<String> commentItems) {
			super(context, R.layout.sport_mode_display_metric_item, commentItems);
			this.context = context;
			this.items = commentItems;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(R.layout.sport_mode_display_metric_item, parent, false);

			SelrozoTextView rowText = (SelrozoTextView) rowView.findViewById(R.id.metric_name);
			ImageButton deleteRowButton = (ImageButton) rowView.findViewById(R.id.button_delete_row);

			rowText.setText(items.get(position));

			// The "+" slot has nothing to delete.
			if ("+".equals(items.get(position))) {
				deleteRowButton.setVisibility(View.INVISIBLE);
				// Hide the + entry once the list holds six entries
				if (items.size() >= 6) {
					rowView.setVisibility(View.INVISIBLE);
				}
			}

			rowText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up from the clicked row through the ListView, not
					// taken from getView's argument.
					int posInList = viewsList.getPositionForView((View) v.getParent());
					// Do not add more items if limit has been reached
					if (items.size() < 6 || posInList != 5) {
						setUserVisibleHint(false);
						listener.onDisplayOrderChanged(display, 3, posInList);
					}
				}
			});

			deleteRowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int posInList = viewsList.getPositionForView((View) v.getParent());
					// Removes the list entry at that position, then rebuilds the texts and the
					// adapter.
					removeRow(3, posInList);

					updateRows();

				}
			});

			return rowView;
		}
	}

}
