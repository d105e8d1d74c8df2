/*
 * Shows TrainerWatchSettingsFragment in android.R.id.content, under an action bar with up
 * navigation and the same watch settings title as the other watch settings screens.
 */
package com.selrozo.movescount.activity;

import android.os.Bundle;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppInjector;
import com.selrozo.movescount.mainview.fragment.TrainerWatchSettingsFragment;

public class TrainerWatchSettingsActivity extends BaseSettingsActivity {

	@Override
	protected final void inject(AppInjector injector) {
		injector.inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_fragment_watch_settings);

		// replace removes any fragment restored after recreation, so one settings fragment stays
		// in the content view.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TrainerWatchSettingsFragment()).commit();
	}
}
