/*
 * Shows the map's three action buttons (locate-me, refresh and heatmaps) and forwards their clicks
 * to a MapActionsListener resolved when the fragment is attached. The host toggles the refresh
 * button and the locate-me icon's focused state through the two public setters. The icon drawable
 * ids are looked up by name on first use and cached. Views are bound in onCreateView and unbound
 * in onDestroyView, and each setter checks for an unbound view, so calls outside that window
 * change only the stored state.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.SelrozoButton;

public class MapMainFragment extends Fragment {

    private MapActionsListener listener;
    private Unbinder unbinder;

    @BindView(R.id.map_actions_button_center)
    ImageButton locateMeButton;
    /**
     * Kept in a field, so it survives view recreation; onResume reapplies it to the button.
     */
    private boolean locateMeFocused = false;
    //drawable ids, looked up once
    private Integer focusedIconId = null;
    private Integer unfocusedIconId = null;

    @BindView(R.id.map_actions_button_refresh)
    Button refreshButton;


    @BindView(R.id.map_actions_button_heatmaps)
    SelrozoButton heatMapsButton;

    public static MapMainFragment newInstance() {
        MapMainFragment fragment = new MapMainFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_map_main, container, false);
        unbinder = ButterKnife.bind(this, layout);

        // The refresh button starts hidden until the host asks for it.
        setRefreshVisible(false);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is checked first, and the parent fragment is used only when the activity is
        // not a listener; with neither, attaching throws a RuntimeException.
        if (context instanceof MapActionsListener) {
            listener = (MapActionsListener) context;
        } else if (getParentFragment() != null && getParentFragment() instanceof MapActionsListener) {
            listener = (MapActionsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement MapMainFragment.MapActionsListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLocateMeIcon();
    }


    @OnClick(R.id.map_actions_button_center)
    void onLocateMeClicked() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A click does nothing when both the GPS and the network providers are off.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            listener.locateUser();
        }
    }

    @OnClick(R.id.map_actions_button_refresh)
    void onRefreshClicked() {
        listener.onRefreshClicked();
    }

    @OnClick(R.id.map_actions_button_heatmaps)
    void onMapLayersSelected() {
        listener.showHeatmaps();
    }

    /**
     * The icon is redrawn only when the state actually flips, so repeated calls with the same
     * value, as made on every camera change, cost nothing.
     */
    public final void setLocateMeFocused(boolean focused) {
        if (focused && !locateMeFocused) {
            locateMeFocused = true;
            updateLocateMeIcon();
        } else if (!focused && locateMeFocused) {
            locateMeFocused = false;
            updateLocateMeIcon();
        }
    }

    public final void setRefreshVisible(boolean visible) {
        // refreshButton is null while the view is not bound, such as before onCreateView or after
        // onDestroyView.
        if (refreshButton != null) {
            refreshButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void updateLocateMeIcon() {
        if (locateMeButton != null) {
            if (locateMeFocused) {
                // Each id is resolved by name with getIdentifier on first need and kept through
                // the assignment inside the conditional, so later calls skip the lookup.
                locateMeButton.setImageResource(focusedIconId == null ? focusedIconId = getResources().getIdentifier("drawable/iconmaplocateuserfocused", null, getActivity().getPackageName()) : focusedIconId);
            } else {
                locateMeButton.setImageResource(unfocusedIconId == null ? unfocusedIconId = getResources().getIdentifier("drawable/iconmaplocateuserunfocused", null, getActivity().getPackageName()) : unfocusedIconId);
            }
        }
    }

    /**
     * Interface implemented by the parent fragment or activity
     */
    public interface MapActionsListener {
        void showHeatmaps();
        void locateUser();
        void onRefreshClicked();
    }
}
