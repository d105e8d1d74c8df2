/*
 * Shows a fixed instruction page: newInstance builds it with no arguments, and onCreateView
 * inflates fragment_hrbelt_instructions_4.
 */
package com.selrozo.movescount.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.android.R;

/**
 * The third HR belt instruction page (page 3 of the pairing pager).
 */
public final class BeltInstructionFragmentThree extends Fragment {

    public static BeltInstructionFragmentThree newInstance() {
        return new BeltInstructionFragmentThree();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_hrbelt_instructions_4, container, false);
    }
}
