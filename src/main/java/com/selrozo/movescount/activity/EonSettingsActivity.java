package com.selrozo.movescount.activity;

import android.os.Bundle;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ActivityInjector;

public class EonSettingsActivity extends BaseSettingsActivity {

    @Override
    protected final void inject(final ActivityInjector injector) {
        injector.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarHelper().getActionBar().setHomeButtonEnabled(true);
        getToolbarHelper().getActionBar().setTitleEnabled(true);

        setActionBarTitle(R.string.title_fragment_watch_settings);

        // The fragment replaces android.R.id.content directly, so no layout of its own is set.
        getFragmentManager().beginTransaction().replace(android.R.id.content, EonSettingsFragment.newInstance()).commit();
    }
}
