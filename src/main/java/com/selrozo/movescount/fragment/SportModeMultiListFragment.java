/*
 * Shows the custom modes of one multisport mode group in a RecyclerView, with an edit mode for
 * dragging modes into a new order, deleting them or adding more. The caller sets the public
 * modeGroup and settings fields. onCreateView loads the group's modes and wires an
 * ItemTouchHelper, and refresh reloads the modes from settings after resumes and deletions.
 * Adapter callbacks arrive through SportModeMultiRecyclerAdapter.SportModeListener, and
 * selections, add requests and settings requests go on to the host's
 * SportModesListFragment.SportModeListener. The edit flag lives in the adapter and is mirrored
 * into the touch callback, the home icon and the menu.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.adapter.SportModeMultiRecyclerAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceCustomModeGroup;
import com.selrozo.movescount.model.UserDeviceSettings;
import com.selrozo.movescount.util.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

public final class SportModeMultiListFragment extends Fragment implements SportModeMultiRecyclerAdapter.SportModeListener {

    /**
     * Created in onCreateView and attached to the RecyclerView. onDragStarted uses it to begin
     * dragging a row.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Receives the same edit flag as the adapter in toggleEditMode.
     */
    private SimpleItemTouchHelperCallback touchCallback;
    public UserDeviceCustomModeGroup modeGroup = null;
    public UserDeviceSettings settings = null;
    /**
     * The list handed to the adapter when the view is created. onItemsChanged reads mode IDs from
     * it.
     */
    private List<UserDeviceCustomMode> modes;
    /**
     * Saved in onCreateOptionsMenu so that refresh and toggleEditMode can change items later. Both
     * methods skip menu work while it is null.
     */
    private Menu menu = null;
    private SportModesListFragment.SportModeListener sportModeListener = null;
    private SportModeMultiRecyclerAdapter adapter = null;

    public static SportModeMultiListFragment newInstance() {
        SportModeMultiListFragment fragment = new SportModeMultiListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_mode_multi_list, container, false);
        // Without settings or a group, the adapter starts with an empty list.
        if (settings != null && modeGroup != null) {
            modes = settings.getCustomModes(modeGroup.CustomModeGroupID);
        } else {
            modes = new ArrayList<>();
        }
        adapter = new SportModeMultiRecyclerAdapter(modes, this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.multisport_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        touchCallback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // refresh only does work from this point on; before the adapter exists, it returns early.
        refresh();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        refresh();
    }

    /**
     * Requires modeGroup to be set, because its Name becomes the title.
     */
    public void updateTitle() {
        ((BaseActivity) getActivity()).setTitleText(modeGroup.Name);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        if (getUserVisibleHint()) {
            this.menu = menu;
            getActivity().invalidateOptionsMenu();
            menuInflater.inflate(R.menu.menu_ambit_multi_sport_mode, menu);
            // Rebuilding the menu while in edit mode restores the done icon and the same item
            // visibility that toggleEditMode sets.
            if (isEditMode()) {
                ((BaseActivity) getActivity()).getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
                this.menu.findItem(R.id.action_edit_multi_sport_mode).setVisible(false);
                this.menu.findItem(R.id.action_add_multi_sport_mode).setVisible(true);
                this.menu.findItem(R.id.action_settings_multi_sport_mode).setVisible(true);
            }

            if (adapter != null) {
                MenuItem addItem = this.menu.findItem(R.id.action_add_multi_sport_mode);
                // The add action is disabled and greyed once the group has 6 or more modes. With 5
                // it stays enabled; after a sixth is added, the next refresh or menu build
                // disables it.
                if (adapter.getItemCount() >= 6) {
                    addItem.setEnabled(false);
                    addItem.setIcon(R.drawable.ic_add_grey600_24dp);
                } else {
                    addItem.setEnabled(true);
                    addItem.setIcon(R.drawable.ic_add_white_24dp);
                }
            }

            super.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        if (!getUserVisibleHint()) {
            handled = super.onOptionsItemSelected(menuItem);
        } else {
            switch (menuItem.getItemId()) {
                case android.R.id.home:
                    // In edit mode, the home button leaves edit mode instead of navigating back.
                    if (isEditMode()) {
                        toggleEditMode();
                    } else {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.action_edit_multi_sport_mode:
                    toggleEditMode();
                    break;
                case R.id.action_add_multi_sport_mode:
                    // Clearing the visible hint before handing off makes this fragment's menu
                    // callbacks skip or defer to the base class while another screen handles the
                    // request.
                    setUserVisibleHint(false);
                    sportModeListener.onModeGroupEdited(modeGroup);
                    break;
                case R.id.action_settings_multi_sport_mode:
                    setUserVisibleHint(false);
                    sportModeListener.onModeGroupActivated(modeGroup);
                    break;
                default:
                    handled = super.onOptionsItemSelected(menuItem);
                    break;
            }
        }
        return handled;
    }


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            sportModeListener = (SportModesListFragment.SportModeListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SportModeListener");
        }
    }

    public void refresh() {
        // Skips all work until both the group and the adapter exist.
        if (modeGroup == null || adapter == null) {
            return;
        }
        SportModeMultiRecyclerAdapter adapter = this.adapter;
        // The adapter's list is cleared and refilled in place from settings, so the adapter keeps
        // the same list object across refreshes.
        List<UserDeviceCustomMode> modes2 = this.settings.getCustomModes(modeGroup.CustomModeGroupID);
        adapter.modes.clear();
        adapter.modes.addAll(modes2);
        adapter.notifyDataSetChanged();
        boolean editMode = adapter.editMode;
        // Re-applies the current edit flag after the data change.
        adapter.setEditMode(editMode);

        if (menu != null) {
            MenuItem addItem = menu.findItem(R.id.action_add_multi_sport_mode);
            if (addItem != null) {
                if (adapter.getItemCount() >= 6) {
                    addItem.setEnabled(false);
                    addItem.setIcon(R.drawable.ic_add_grey600_24dp);
                } else {
                    addItem.setEnabled(true);
                    addItem.setIcon(R.drawable.ic_add_white_24dp);
                }
            }
        }
    }

    /**
     * Needs both the adapter and the saved menu; otherwise the toggle does nothing. Leaving edit
     * mode restores the back arrow and shows only the edit item. Entering it shows the done icon
     * plus the add and settings items.
     */
    private void toggleEditMode() {
        if (adapter != null && menu != null) {
            if (adapter.editMode) {
                adapter.setEditMode(false);
                touchCallback.setEditMode(false);
                ((BaseActivity) getActivity()).getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

                menu.findItem(R.id.action_edit_multi_sport_mode).setVisible(true);
                menu.findItem(R.id.action_add_multi_sport_mode).setVisible(false);
                menu.findItem(R.id.action_settings_multi_sport_mode).setVisible(false);
            } else {
                adapter.setEditMode(true);
                touchCallback.setEditMode(true);
                ((BaseActivity) getActivity()).getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);

                menu.findItem(R.id.action_edit_multi_sport_mode).setVisible(false);
                menu.findItem(R.id.action_add_multi_sport_mode).setVisible(true);
                menu.findItem(R.id.action_settings_multi_sport_mode).setVisible(true);
            }
        }
    }

    private boolean isEditMode() {
        // Returns false before the adapter exists.
        return adapter == null ? false : adapter.editMode;
    }

    @Override
    public void onDeleteRequested(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.dialog_remove_sportmode_title));
        builder.setMessage(getText(R.string.dialog_remove_sportmode_text));

        builder.setPositiveButton(getText(R.string.alert_button_delete_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Removal is by position in the group's multisport list and happens only after the
                // user confirms. Cancelling leaves the group untouched.
                modeGroup.removeSportModeIdFromMultiSport(position);
                refresh();
            }
        });
        builder.setNegativeButton(getText(R.string.alert_button_cancel_text), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onItemClicked(final int position) {
        SportModeMultiRecyclerAdapter adapter = this.adapter;
        // Example: with 3 modes, position 3 throws IndexOutOfBoundsException before anything is
        // selected.
        if (position >= adapter.modes.size()) {
            throw new IndexOutOfBoundsException();
        }
        final UserDeviceCustomMode mode = adapter.modes.get(position);
        setUserVisibleHint(false);
        sportModeListener.onCustomModeSelected(mode);
    }

    @Override
    public void onItemsChanged() {
        // Rebuilds the group's ID list from the current list order, so the group stores modes in
        // the order they now appear. An empty list gives an empty ID list.
        List<Integer> customModeIds = new ArrayList<>();
        for (UserDeviceCustomMode mode : modes) {
            customModeIds.add(mode.CustomModeID);
        }
        modeGroup.updateCustomModeIds(customModeIds);
    }

    @Override
    public void onDragStarted(final RecyclerView.ViewHolder viewHolder) {
        // Forwards an adapter-requested drag of this row to the ItemTouchHelper.
        itemTouchHelper.startDrag(viewHolder);
    }
}
