/*
 * Shows Eon watch settings by placing an EonSettingsFragment over the whole content area, with the
 * home button enabled and the watch settings title.
 */
package com.selrozo.movescount.activity;

import android.os.Bundle;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppInjector;
import com.selrozo.movescount.mainview.fragment.EonSettingsFragment;

public class EonSettingsActivity extends BaseSettingsActivity {

    @Override
    protected final void inject(final AppInjector injector) {
        injector.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        setTitle(R.string.title_fragment_watch_settings);

        // Because this uses replace on android.R.id.content, a second run of onCreate swaps in a
        // fresh fragment rather than stacking another one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new EonSettingsFragment()).commit();
    }
}
