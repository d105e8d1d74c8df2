/*
 * Lets the user pick sport modes for a mode group from a checkable list and writes the picks back
 * to the group. newInstance keeps the group on the instance and puts mode names and ids into the
 * argument bundle as parallel lists. onCreate reads them back and builds the adapter from the
 * names. Each selection change resets the home icon. Pressing home either goes back, or copies the
 * checked modes' ids into the group and hands it to the listener.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.adapter.MultiSportAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceCustomModeGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiselection list of available sport modes
 */
public final class SportModeMultiSelectFragment extends Fragment implements MultiSportAdapter.SelectionListener {

    // Dependencies
    private SportModesListFragment.SportModeListener listener;

    // Configuration
    private UserDeviceCustomModeGroup modeGroup = null;
    /**
     * Same order as modeIds: index i of both lists describes the same mode and the same adapter
     * position.
     */
    private ArrayList<String> modeNames = null;
    private ArrayList<Integer> modeIds = null;

    // UI elements
    private MultiSportAdapter adapter;

    /**
     * Names and ids are added in one loop so the two lists stay index-aligned; an empty modes list
     * gives two empty lists.
     */
    public static SportModeMultiSelectFragment newInstance(
        UserDeviceCustomModeGroup modeGroup, List<UserDeviceCustomMode> modes) {

        SportModeMultiSelectFragment fragment = new SportModeMultiSelectFragment();
        fragment.modeGroup = modeGroup;

        Bundle args = new Bundle();
        ArrayList<String> modeNames = new ArrayList<>();
        ArrayList<Integer> modeIds = new ArrayList<>();
        for (UserDeviceCustomMode udcm : modes) {
            modeNames.add(udcm.Name); modeIds.add(udcm.CustomModeID);
        }
        args.putIntegerArrayList("mode_ids_list", modeIds);
        args.putStringArrayList("mode_names_list", modeNames);
        fragment.setArguments(args);
        return fragment;
    }

    public SportModeMultiSelectFragment() {
        // Required empty public constructor
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve configuration
        if (getArguments() != null) {
            modeNames = getArguments().getStringArrayList("mode_names_list");
            modeIds = getArguments().getIntegerArrayList("mode_ids_list");
        }

        // adapter for sport modes
        adapter = new MultiSportAdapter(modeNames, this);

        setHasOptionsMenu(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_sport_mode_multi_select, container, false);

        // recycler view which visualizes the list of sport modes
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.sport_mode_multi_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((BaseActivity) this.getActivity())
                .setTitleText(modeGroup == null || modeGroup.Name == null ? "" : modeGroup.Name);
        // Refreshing the icon here shows the right arrow or check when the screen returns, not
        // only after a selection change.
        updateNavigationIcon();
    }

    private void updateNavigationIcon() {
        android.support.v7.app.ActionBar ab = ((BaseActivity)getActivity()).getDelegate().getSupportActionBar();
        if (ab != null) {
            // Two selections are the minimum to save: with 0 or 1 checked the icon is a back
            // arrow, and from 2 on it is a done check.
            if (adapter.checkedPositions.size() < 2) {
                ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            } else {
                ab.setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
            }
        }
    }

    /**
     * Activity attached.
     *
     * @param activity the activity.
     */
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the host, so an activity lacking
            // SportModeListener fails at attach instead of on save.
            listener = (com.selrozo.movescount.fragment.SportModesListFragment.SportModeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SportModeListener");
        }
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Items are inflated only while the user-visible hint is set, so a fragment whose hint is
        // cleared adds none.
        if (this.getUserVisibleHint()) {
            getActivity().invalidateOptionsMenu();

            // add options menu from xml
            inflater.inflate(R.menu.menu_empty, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // With fewer than two selections, or without a group after the system recreated
                // this fragment, home acts as back and the selection is discarded. Otherwise it
                // saves.
                if (adapter.checkedPositions.size() < 2 || modeGroup == null) {
                    getActivity().onBackPressed();
                } else {
                    ArrayList<Integer> modeIds = new ArrayList<>();
                    SparseBooleanArray checkedPositions = adapter.checkedPositions;
                    // SparseBooleanArray keys come in ascending order, so ids are saved in list
                    // order, not click order; e.g. checking positions 3 then 0 stores modeIds[0]
                    // then modeIds[3].
                    for (int pos = 0; pos < checkedPositions.size(); pos++) {
                        modeIds.add(this.modeIds.get(checkedPositions.keyAt(pos)));
                    }
                    modeGroup.CustomModeIDs = modeIds;
                    // The updated group is handed to the host through onModeGroupDeleted.
                    listener.onModeGroupDeleted( modeGroup );
                }
                break;
            default:
                break;
        }
        // Returning true for every item, home or not, marks it as handled here.
        return true;
    }

    @Override
    public final void onSelectionChanged() {
        // Each selection change can cross the two-item threshold, so the icon is rechecked.
        updateNavigationIcon();
    }

}
