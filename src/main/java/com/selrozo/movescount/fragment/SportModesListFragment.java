/*
 * List screen for a device's custom sport mode groups, with an edit mode in which groups can be
 * deleted, hidden or shown, and new ones requested. The device arrives through the public device
 * field. refreshAdapter shows a busy indicator until that field is set, then builds a
 * SportModeAdapter over the device's groups and carries the edit-mode flag across the rebuild. The
 * adapter calls back into this fragment for deletes and visibility changes, and navigation goes to
 * the host activity through SportModeListener. Menu handling runs only while getUserVisibleHint is
 * true, and the fragment clears that hint before handing control to the listener.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.adapter.SportModeAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.model.UserDevice;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceCustomModeGroup;
import com.selrozo.movescount.model.UserDeviceDisplay;

import java.util.ArrayList;

public final class SportModesListFragment extends InjectableFragment implements SportModeAdapter.SportModeListener {

    /**
     * The host activity, captured in onAttach.
     */
    private SportModeListener listener;
    private ListView listView = null;
    private ProgressBar busyIndicator = null;
    /**
     * Rebuilt on every refreshAdapter call once a device is set; its multiSportMode flag holds the
     * edit-mode state.
     */
    private SportModeAdapter adapter = null;

    /**
     * Filled by member injection; it supplies the capability info passed to each new adapter.
     */
    WatchList watchList;

    /**
     * Set from outside; null means still loading, which keeps the list hidden and the edit item
     * invisible.
     */
    public UserDevice device = null;

    /**
     * Kept from onCreateOptionsMenu so that toggleEditMode and updateEditMenuItem can change the
     * edit item later; null until the menu is created while this fragment is visible.
     */
    private Menu optionsMenu = null;

    public static SportModesListFragment newInstance() {
        SportModesListFragment fragment = new SportModesListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SportModesListFragment() {
    }

    @Override
    protected void inject(AppComponent2 component) {
        // Hands this fragment to the component; watchList is the field that
        // SportModesListFragmentInjector fills for this type.
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_sport_modes_list, container, false);

        listView = (ListView) fragmentView.findViewById(R.id.list);
        busyIndicator = (ProgressBar) fragmentView.findViewById(R.id.busy_indicator);
        // The views must be assigned before this call, because refreshAdapter does nothing while
        // either one is null.
        refreshAdapter();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only log the navigation when this fragment is visible to the user.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to SportModesView");
        }
        // Set title regardless of visibility.

        ((BaseActivity) getActivity()).setTitleResource(R.string.title_fragment_watch_modes);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While hidden, the menu is neither inflated nor remembered.
        if (getUserVisibleHint()) {
            optionsMenu = menu;

            getActivity().invalidateOptionsMenu();
            inflater.inflate(R.menu.menu_ambit_sport_modes, menu);
            if (adapter != null) {
                updateEditMenuItem();
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!getUserVisibleHint()) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home first leaves edit mode; it goes back only when edit mode is off.
                if (isEditMode()) {
                    toggleEditMode();
                } else {
                    getActivity().onBackPressed();
                }
                break;

            case R.id.action_edit_sport_modes:
                // In edit mode this item acts as add; the hint is cleared before the listener
                // takes over, so this fragment stops handling the menu.
                if (isEditMode()) {
                    setUserVisibleHint(false);
                    listener.onAddModeRequested();
                } else {
                    toggleEditMode();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement SportModeListener; the rethrown exception names the
            // activity.
            listener = (SportModeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SportModeListener");
        }
    }

    private void updateEditMenuItem() {
        // The item is visible only once a device is set; with multiSportMode on and 30 or more
        // groups it is disabled with a grey add icon (29 groups still allow adding), with it on
        // below that it is an enabled add, and with it off it is an enabled edit.
        if (optionsMenu != null && getUserVisibleHint()) {
            MenuItem item = optionsMenu.findItem(R.id.action_edit_sport_modes);
            if (item != null) {
                item.setVisible(device != null);
                if (adapter != null) {
                    if (adapter.multiSportMode && adapter.getCount() >= 30) {
                        item.setEnabled(false);
                        item.setIcon(R.drawable.ic_add_grey600_24dp);
                    } else {
                        if (adapter.multiSportMode) {
                            item.setEnabled(true);
                            item.setIcon(R.drawable.ic_add_white_24dp);
                        } else {
                            item.setEnabled(true);
                            item.setIcon(R.drawable.ic_edit_white_24dp);
                        }
                    }
                }
            }
        }
    }

    public void refreshAdapter() {
        if (listView != null && busyIndicator != null) {
            updateEditMenuItem();

            if (device == null) {
                listView.setVisibility(View.GONE);
                busyIndicator.setVisibility(View.VISIBLE);
            } else {
                busyIndicator.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Read before the adapter is replaced, so a refresh during edit mode stays in edit
                // mode.
                boolean preEditMode = adapter != null && adapter.multiSportMode;
                if (device.Settings != null && device.Settings.CustomModeGroups != null) {
                    adapter = new SportModeAdapter(getActivity(), watchList.getCurrentCapabilityInfo(), device.Settings.CustomModeGroups, this);
                } else {
                    // Missing settings or groups give the adapter an empty list rather than null.
                    adapter = new SportModeAdapter(getActivity(), watchList.getCurrentCapabilityInfo(), new ArrayList<UserDeviceCustomModeGroup>(), this);
                }
                adapter.setMultiSportMode(preEditMode);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id1) {
                        // The hint is cleared before the listener takes over, so this fragment's
                        // menu handling stops.
                        setUserVisibleHint(false);
                        // Reads from the adapter field at click time, which is the most recently
                        // built adapter.
                        UserDeviceCustomModeGroup group = adapter.getGroup(index);
                        listener.onModeGroupSelected(group);
                    }
                });
            }
        }
    }

    public void toggleEditMode() {
        // Does nothing until both the adapter and the menu exist.
        if (adapter != null && optionsMenu != null) {
            int backType = 0;
            // Leaving edit mode restores the edit icon and a back arrow; entering it shows the add
            // icon and a done mark as the home indicator.
            if (adapter.multiSportMode) {
                adapter.setMultiSportMode(false);
                optionsMenu.findItem(R.id.action_edit_sport_modes).setIcon(R.drawable.ic_edit_white_24dp);
                backType = R.drawable.ic_arrow_back_white_24dp;

            } else {
                adapter.setMultiSportMode(true);
                optionsMenu.findItem(R.id.action_edit_sport_modes).setIcon(R.drawable.ic_add_white_24dp);
                backType = R.drawable.ic_done_white_24dp;
            }

            BaseActivity activity = (BaseActivity) getActivity();
            // The support action bar may be absent, in which case only the menu changes.
            android.support.v7.app.ActionBar actionbar = activity.getDelegate().getSupportActionBar();
            if (actionbar != null) {

                actionbar.setHomeAsUpIndicator(backType);
            }

            // Re-applies the 30-group limit, which can disable the add icon just set.
            updateEditMenuItem();
        }
    }

    public boolean isEditMode() {
        return adapter == null ? false : adapter.multiSportMode;
    }

    @Override
    public void onDeleteRequested(final int position) {
        // Asks for confirmation first; cancelling only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.dialog_delete_sportmode_title));
        builder.setMessage(getText(R.string.dialog_delete_sportmode_text));

        builder.setPositiveButton(getText(R.string.alert_button_delete_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removal happens on confirm and only if the adapter allows it for that position;
                // the menu updates either way, because a delete can drop the count below 30 and
                // re-enable adding.
                if (adapter.canDelete(position)) {
                    adapter.groups.remove(position);
                    adapter.notifyDataSetChanged();
                }
                updateEditMenuItem();
            }
        });

        builder.setNegativeButton(getText(R.string.alert_button_cancel_text), null);
        builder.create().show();
    }

    @Override
    public void onGroupsChanged() {
        // Only informs: the dialog shows the delete-blocked title and text with an OK button that
        // has no action.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.dialog_delete_sportmode_blocked_title));
        builder.setMessage(getText(R.string.dialog_delete_sportmode_blocked_text));
        builder.setPositiveButton(getText(R.string.alert_button_ok_text), null);
        builder.create().show();
    }

    @Override
    public void onVisibilityToggled(int index, boolean newState) {
        // Showing a group is always allowed. Hiding one needs at least two visible single-sport
        // groups beforehand, so one stays visible, but a multisport group may always be hidden.
        // For example, with one visible normal group the toggle is ignored.
        if (newState) {
            adapter.groups.get(index).IsVisible = true;
            adapter.notifyDataSetChanged();
        } else {
            UserDeviceCustomModeGroup group = adapter.groups.get(index);
            // keep at least one visible mode unless the group is a multisport one
            if (adapter.countVisibleSingleSport() >= 2 || group.isMultiSport()) {
                group.IsVisible = false;
                adapter.notifyDataSetChanged();
            }
        }
        // Refreshes the edit item after every toggle, including ignored ones.
        updateEditMenuItem();
    }

    /**
     * Callbacks the host activity must implement; this fragment itself calls only
     * onModeGroupSelected and onAddModeRequested.
     */
    public interface SportModeListener {

        public void onCustomModeSelected(UserDeviceCustomMode mode);
        public void onCustomModeDisplaySelected(UserDeviceCustomMode mode, UserDeviceDisplay display);
        public void onSportModeIdSelected(Integer sportModeId);

        public void onDisplayOrderChanged(UserDeviceDisplay display, int fromIndex, int toIndex);
        public void onModeGroupSelected(UserDeviceCustomModeGroup group);
        public void onModeGroupDeleted(UserDeviceCustomModeGroup group);
        public void onModeGroupEdited(UserDeviceCustomModeGroup editGroup);
        public void onModeGroupActivated(UserDeviceCustomModeGroup group);
        public void onCustomModeDeleted(UserDeviceCustomMode customMode);
        public void onCustomModeCreated(String modeName, Integer sportModeId);
        public void onCustomModeRenamed(String modeName, Integer sportModeId);

        public void onAddModeRequested();

    }
}
