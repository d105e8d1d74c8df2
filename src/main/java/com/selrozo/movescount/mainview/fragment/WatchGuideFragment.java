/*
 * Shows a static guide screen. It injects itself from the host activity's component, then inflates
 * its layout. It keeps no state and registers no listeners.
 */
package com.selrozo.movescount.mainview.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;

public final class WatchGuideFragment extends Fragment {
    /**
     * The constructor is empty and public so the framework can recreate the fragment. newInstance
     * passes no arguments either.
     */
    public WatchGuideFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        super.onCreateView(layoutinflater, viewgroup, bundle);
        FragmentActivity parentactivity = getActivity();
        // Injection needs a host that is a ComponentSource. Any other host fails with
        // IllegalArgumentException before the layout is inflated.
        if (parentactivity instanceof ComponentSource) {
            ((ComponentSource)parentactivity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }
        return layoutinflater.inflate(R.layout.fragment_watch_guide, viewgroup, false);
    }

    public static WatchGuideFragment newInstance() {
        return new WatchGuideFragment();
    }
}
