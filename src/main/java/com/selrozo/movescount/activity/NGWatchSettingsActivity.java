/*
 * Shows NgWatchSettingsFragment under an action bar with up navigation and the watch settings
 * title.
 */
package com.selrozo.movescount.activity;

import android.os.Bundle;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppInjector;
import com.selrozo.movescount.mainview.fragment.NgWatchSettingsFragment;

/**
 * Shows NgWatchSettingsFragment; replace puts it in android.R.id.content, where it stands in for
 * the activity layout.
 */
public class NGWatchSettingsActivity extends BaseSettingsActivity {

	@Override
	protected final void inject(AppInjector injector) {
		// Injection uses the app-level injector that BaseSettingsActivity passes in.
		injector.inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_fragment_watch_settings);

		// onCreate runs again on recreation, and replace removes the restored fragment before
		// adding a new one, so one settings fragment remains.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new NgWatchSettingsFragment()).commit();
	}
}
