/*
 * Supplies the pages of the recording pager: a move detail page, a map page and a camera page. The
 * constructor injects mapFactory first, builds the detail and camera fragments once, and asks a
 * new map host for its controller; mapController stays null until that callback fires. getItem
 * returns these same instances on every call. getCount shows three pages when maps are available
 * and two otherwise.
 */
package com.selrozo.movescount.recordmove.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.maps.AbstractMapController;
import com.selrozo.movescount.maps.MapHost;
import com.selrozo.movescount.maps.MapViewProvider;
import com.selrozo.movescount.recordmove.fragment.RecordMoveCameraFragment;
import com.selrozo.movescount.recordmove.fragment.RecordMoveDetailFragment;
import com.selrozo.movescount.util.MapsHelper;

public final class RecordMovePagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    public final RecordMoveDetailFragment moveInfoFragment;
    public AbstractMapController mapController;
    private final RecordMoveCameraFragment placeholderFragment;
    MapViewProvider mapFactory;
    private final String className = getClass().getSimpleName();
    private final MapHost mapHolder;

    public RecordMovePagerAdapter(FragmentManager fragmentManager, final AbstractMapController.ControllerReadyListener readyListener) {
        super(fragmentManager);
        // Must run before the lines below, because mapFactory is null until injection fills it.
        InjectionHolder.INSTANCE.injector.inject(this);

        this.moveInfoFragment = new RecordMoveDetailFragment();
        this.mapHolder = this.mapFactory.createMapHost();
        this.mapHolder.requestController(new MapHost.ControllerCallback() {
            @Override
            public final void onReady(AbstractMapController controller) {
                RecordMovePagerAdapter.this.mapController = controller;
                RecordMovePagerAdapter.this.mapController.flags = 1;
                // The controller is made a non-interactive preview, with gestures and compass
                // turned off before the caller's readyListener is told.
                RecordMovePagerAdapter.this.mapController.getControls().setGesturesEnabled(false);
                RecordMovePagerAdapter.this.mapController.getControls().disableCompass();
                readyListener.onReady(controller);
            }
        });
        this.placeholderFragment = new RecordMoveCameraFragment();
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = this.moveInfoFragment;
                break;
            case 1:
                // With only two pages, position 1 still returns the map host's fragment, and the
                // camera fragment is reached only at position 2 or when mapHolder is null.
                if (this.mapHolder != null) {
                    fragment = this.mapHolder.getFragment();
                } else {
                    fragment = this.placeholderFragment;
                }
                break;
            default:
                fragment = this.placeholderFragment;
                break;
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        return MapsHelper.getInstance().isMapsAvailable() ? 3 : 2;
    }
}
