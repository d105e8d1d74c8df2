package com.selrozo.movescount.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.android.R;

/**
 * The heart rate sensor screen's first page. Its buttons call the activity's onShowPairingSelected
 * and onShowBuySelected through the layout.
 */
public class HRMainFragment extends Fragment {

    public static HRMainFragment newInstance() {
        return new HRMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hr_main, container, false);
    }
}
