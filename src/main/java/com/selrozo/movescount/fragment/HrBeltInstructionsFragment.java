/*
 * Shows a fixed instructions layout for the heart-rate belt, with the Up (home) action acting as
 * Back. Its only runtime logic stops any device-info read the injected HeartRateManager still has
 * running when the screen resumes, so inject must have filled that field before onResume.
 */
package com.selrozo.movescount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.manager.HeartRateManager;

public final class HrBeltInstructionsFragment extends InjectableFragment {

    /**
     * Filled by HrBeltInstructionsFragment_MembersInjector during inject and read in onResume.
     */
    HeartRateManager heartRateManager;

    public static HrBeltInstructionsFragment newInstance() {
        return new HrBeltInstructionsFragment();
    }

    @Override
    protected void inject(AppComponent2 appComponent) {
        appComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hrbelt_instructions_2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking the flag first means stopReadingDeviceInfo is called only while a read is in
        // progress.
        if (heartRateManager.deviceInfoRunning) {
            heartRateManager.stopReadingDeviceInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().onBackPressed();
            break;

        default:
            break;
        }

        // Returns true for every item, including ones not handled above, so every menu event is
        // reported as consumed here.
        return true;
    }

}
