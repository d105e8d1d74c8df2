/*
 * Lets the user pick one metric for a single row or subrow of a watch sport-mode display, and
 * writes that choice into the shared UserDeviceCustomMode and UserDeviceDisplay objects.
 * newInstance hands the two model objects over by reference, and passes the flags and row
 * positions in the argument bundle, which onCreate reads back. onCreateView builds the metric list
 * from the current watch capabilities. A tap maps the chosen row to an ID and rewrites the
 * display's Type, Row1, Row2 and Views. It then either passes the mode to the host's
 * SportModeListener or tells modeChangedListener that the mode changed. Remapping a rule ID casts
 * the host to AmbitSportModesActivity.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.adapter.SportModeDisplayAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceDisplay;
import com.selrozo.movescount.util.SportModeDisplayHelper;

import java.util.ArrayList;

public final class SportModeDisplayFragment extends InjectableFragment {

    /**
     * Filled by SportModeDisplayFragment_MembersInjector. It must be set before onCreateView runs,
     * because that method reads the current capability info from it.
     */
    WatchList watchList;
    /**
     * Set by the caller. Every tap that edits an existing display calls it, so it must be non-null
     * by then.
     */
    public OnModeChangedListener modeChangedListener = null;
    private SportModeDisplayAdapter adapter = null;
    private SportModesListFragment.SportModeListener sportModeListener;
    private boolean newMode = false;
    private boolean newDisplay = false;
    /**
     * Stays 2 when no arguments bundle exists. A value of 1 or 2 selects the first or second row;
     * any other value edits the Views entry at subrow.
     */
    private int rowNumber = 2;
    /**
     * Read from the arguments in onCreate. Only the Views branch of the click handler uses it, as
     * a list index.
     */
    private Integer subrow = null;
    /**
     * Both model objects are shared by reference with the caller and are not kept in the bundle.
     * Edits made here show up in the caller's objects, and the objects are not restored from
     * arguments.
     */
    UserDeviceCustomMode customMode = null;
    private UserDeviceDisplay display = null;
    /**
     * The model objects go straight into fields, while flags and positions go into the bundle;
     * onCreate boxes subrow into the Integer field when it reads it back.
     */
    public static SportModeDisplayFragment newInstance(final boolean newMode, final boolean newDisplay,
                                                       final UserDeviceCustomMode mode,
                                                       final UserDeviceDisplay display,
                                                       final int rowNumber, final int subrow) {
        SportModeDisplayFragment fragment = new SportModeDisplayFragment();
        fragment.customMode = mode;
        fragment.display = display;
        Bundle args = new Bundle();
        args.putBoolean("isNewMode", newMode);
        args.putBoolean("isNewDisplay", newDisplay);
        args.putInt("rowNumber", rowNumber);
        args.putInt("subrow", subrow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void inject(AppComponent2 fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newMode = getArguments().getBoolean("isNewMode");
            newDisplay = getArguments().getBoolean("isNewDisplay");
            rowNumber = getArguments().getInt("rowNumber");
            subrow = getArguments().getInt("subrow");
        }
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_mode_display_metric, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listview_metric);
        // The list depends on the display, the mode's ActivityID and the target row, so customMode
        // and display must already be set when the view is created.
        adapter = new SportModeDisplayAdapter(getActivity(), watchList.getCurrentCapabilityInfo(),
                display, customMode.ActivityID, rowNumber);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                SportModeDisplayAdapter.SportModeRow row = adapter.getRow(position);
                Integer ruleId = row.sportModeId;
                AmbitSportModesActivity activity = (AmbitSportModesActivity) getActivity();
                // Custom rules are referenced by their index in DisplayedRuleIDs plus 100
                if (activity != null && activity.displayedRules.containsKey(String.valueOf(ruleId))) {
                    // Example: tapping rule 7 while DisplayedRuleIDs is ["3"] appends "7" at index
                    // 1, so the ID becomes 101. Tapping rule 7 again finds the existing entry and
                    // gives 101 again, without adding a duplicate.
                    if (customMode.DisplayedRuleIDs == null) {
                        customMode.DisplayedRuleIDs = new ArrayList<>();
                    }
                    if (!customMode.DisplayedRuleIDs.contains(String.valueOf(ruleId))) {
                        customMode.DisplayedRuleIDs.add(String.valueOf(ruleId));
                    }
                    ruleId = customMode.DisplayedRuleIDs.indexOf(String.valueOf(ruleId)) + 100;
                }
                // Every branch below reads the ID from row.sportModeId, so the remapped value must
                // be stored there first.
                row.sportModeId = ruleId;

                // A section 11 row replaces the whole display. ID 72 sets Type 0x8 and ID 71 sets
                // Type 0x9, both with no rows; any other ID gives a Type 1 display with the ID in
                // Row1. In all three cases Row2 and Views are cleared.
                if (row.sectionIndex == 11) {
                    if (row.sportModeId == 72) {
                        display.Type = 0x8;
                        display.Row1 = null;
                        display.Row2 = null;
                        display.Views = null;
                    } else if (row.sportModeId == 71) {
                        display.Type = 0x9;
                        display.Row1 = null;
                        display.Row2 = null;
                        display.Views = null;
                    } else {
                        display.Type = 1;
                        display.Row1 = row.sportModeId;
                        display.Row2 = null;
                        display.Views = null;
                    }
                    // For a new mode, the display is attached and the mode goes to the host
                    // through onCustomModeDeleted, returning before modeChangedListener. A new
                    // display on an existing mode is attached and falls through to the final
                    // onModeChanged. An edited display calls onModeChanged here.
                    if (newMode) {
                        customMode.addDisplay(display);
                        sportModeListener.onCustomModeDeleted(customMode);
                        return;
                    } else {
                        if (newDisplay) {
                            customMode.addDisplay(display);
                        } else {
                            modeChangedListener.onModeChanged();
                            return;
                        }
                    }
                }
                else {
                    // Outside section 11, new modes and new displays both start as a Type 4
                    // display with only the chosen ID in Row1. The new-mode case again hands off
                    // through onCustomModeDeleted and returns.
                    if (newMode) {
                        display.Row1 = row.sportModeId;
                        display.Row2 = null;
                        display.Views = null;
                        display.Type = 4;
                        customMode.addDisplay(display);
                        sportModeListener.onCustomModeDeleted(customMode);
                        return;
                    } else if (newDisplay) {
                        display.Row1 = row.sportModeId;
                        display.Row2 = null;
                        display.Views = null;
                        display.Type = 4;
                        customMode.addDisplay(display);
                    } else if (rowNumber == 2) {
                        if (display.Type == 4 || display.Type == 6 ) {
                            SportModeDisplayHelper.removeDisplayedRuleID(display.Row1, customMode);
                            display.Row1 = row.sportModeId;

                        } else if (display.Type == 1 || display.Type == 8 || display.Type == 9 ) {
                            display.Row1 = row.sportModeId;
                            display.Type = 4;
                        } else {
                            SportModeDisplayHelper.removeDisplayedRuleID(display.Row2, customMode);
                            display.Row2 = row.sportModeId;
                        }
                    } else if (rowNumber == 1) {
                        if (display.Type == 4 || display.Type == 6 ) {
                            display.Row2 = display.Row1;
                            display.Type = 5;
                        } else {
                            SportModeDisplayHelper.removeDisplayedRuleID(display.Row1, customMode);
                        }
                        display.Row1 = row.sportModeId;
                    } else {
                        // Any other row number edits the Views list at index subrow, creating the
                        // list first when it is absent.
                        if (display.Views == null) {
                            display.Views = new ArrayList<>();
                        }
                        if (subrow >= display.Views.size()) {
                            //An index past the end adds a new subrow with this ID
                            display.Views.add(row.sportModeId);
                        } else {
                            //Otherwise we remove the old value and set the new value to this index
                            SportModeDisplayHelper.removeDisplayedRuleID(display.Views.get(subrow), customMode);
                            display.Views.set(subrow, row.sportModeId);
                        }
                        // After a Views edit, the type follows Row2: Type 6 when Row2 is empty,
                        // Type 5 when it holds an ID.
                        if (display.Row2 == null){
                            display.Type = 6;
                        } else {
                            display.Type = 5;
                        }
                    }
                }
                // Reached by every edit that did not return above, including a new display added
                // to an existing mode.
                modeChangedListener.onModeChanged();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setTitleResource(R.string.title_fragment_initial_metric);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a descriptive ClassCastException when the host does not
            // implement SportModeListener.
            sportModeListener = (SportModesListFragment.SportModeListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SportModeListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Only the visible fragment adds its empty menu, so hidden fragments in the same activity
        // contribute nothing.
        if (getUserVisibleHint()) {
            getActivity().invalidateOptionsMenu();
            menuInflater.inflate(R.menu.menu_empty, menu);
            super.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // handled stays true for every item, so all selections count as consumed. Only home
        // triggers an action, a back press.
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * Called after the display has been changed in place, so the listener can react to the edited
     * mode.
     */
    public interface OnModeChangedListener {
        void onModeChanged();
    }

}
