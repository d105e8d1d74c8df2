/*
 * Lists the device's custom sport modes, and a tap adds that mode's CustomModeID to a multisport
 * mode group and then goes back. The caller sets the public settings and modeGroup fields.
 * refreshList rebuilds the adapter and click handler from them when the view is created and on
 * every resume.
 */
package com.selrozo.movescount.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.adapter.CustomModeAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceCustomModeGroup;
import com.selrozo.movescount.model.UserDeviceSettings;

import java.util.ArrayList;

public final class SportModeMultiAddFragment extends Fragment {
    private CustomModeAdapter adapter = null;
    private ListView listView = null;
    /**
     * Both fields are assigned from outside after newInstance. Without modeGroup, refreshList
     * leaves the list untouched.
     */
    public UserDeviceSettings settings = null;
    public UserDeviceCustomModeGroup modeGroup = null;

    public static SportModeMultiAddFragment newInstance() {
        SportModeMultiAddFragment fragment = new SportModeMultiAddFragment();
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
        View view = inflater.inflate(R.layout.fragment_sport_mode_multi_add_mode, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        refreshList();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setTitleResource(R.string.sport_mode_multi_add_mode_fragment_title_text);
        refreshList();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Menu items are only inflated while the fragment is user-visible.
        if (getUserVisibleHint()) {
            getActivity().invalidateOptionsMenu();
            menuInflater.inflate(R.menu.menu_ambit_sport_mode_multi_settings, menu);
            super.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        // When another fragment is visible, selections go straight to the base class. When this
        // one is visible, only home is handled here, as a back press.
        if (!getUserVisibleHint()) {
            handled = super.onOptionsItemSelected(menuItem);
        } else {
            switch (menuItem.getItemId()) {
                case android.R.id.home:
                    getActivity().onBackPressed();
                    handled = true;
                    break;
                default:
                    handled = super.onOptionsItemSelected(menuItem);
                    break;
            }
        }
        return handled;
    }

    public void refreshList() {
        // Does nothing until the view exists and modeGroup is set. If settings is missing, an
        // empty list is shown instead.
        if (listView != null && modeGroup != null) {
            listView.setVisibility(View.VISIBLE);

            if (settings != null && modeGroup != null) {
                // The adapter receives settings.CustomModes directly.
                adapter = new CustomModeAdapter(getActivity(), settings.CustomModes);
            } else {
                adapter = new CustomModeAdapter(getActivity(), new ArrayList<UserDeviceCustomMode>());
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The mode is looked up by tapped position. Its ID is appended to the group's
                    // multisport list, and the back press returns to the previous screen.
                    UserDeviceCustomMode mode = adapter.getMode(position);
                    modeGroup.addSportModeIdToMultiSport(mode.CustomModeID);
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
