/*
 * Hosts a full-screen DramaView for the move whose storage id comes in the "moveid" extra, keeping
 * the screen on and hiding the action bar. The view's lifetime follows the activity: onPause
 * pauses it, onResume resumes it with selectedSeconds, and onDestroy destroys it. A result for
 * request code 1 stores the chosen duration, so the next resume passes it on.
 */
package com.selrozo.movescount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dramaplayer.DramaView;
import com.selrozo.movescount.rest.DramaService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.storage.util.StorageId;

import javax.inject.Inject;

public class DramaActivity extends BaseActivity {

	private DramaView drama;

	/**
	 * Zero until a timeline choice comes back; passed to the view on every resume.
	 */
	public int selectedSeconds = 0;

	@Inject
	SettingsStore storageManager;

	@Inject
	UserProfile userProfile;

	@Inject
	MoveRepository storageRepository;

	@Inject
	DramaService dramaService;

	@Override
	protected final void inject(AppComponent2 component) {
		component.inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Don't sleep during Drama playback
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_drama);

		if (actionBar != null) {
			actionBar.hide();
		}

		Intent intent = getIntent();

		StorageId moveId = intent.getParcelableExtra("moveid");

		boolean enableShares = intent.getBooleanExtra("enableShare",false);

		// Without a move id no view is made, and the lifecycle methods skip it.
		if (moveId != null) {

			ViewGroup container = (ViewGroup) findViewById(R.id.container);

			drama = new DramaView(moveId, enableShares, this, deviceInfo, storageManager, userProfile, storageRepository, manager, dramaService, movescountService);
			container.addView(drama);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			if (resultCode == RESULT_OK) {

				// Key and default match what DramaSelectTimelineActivity returns; onActivityResult
				// runs before onResume, so the view gets the new value on that resume.
				int value = data.getIntExtra("drama_select_timeline_return_message", 60);
				this.selectedSeconds = value;
			}
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
		if (drama != null) {
			drama.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (drama != null) {
			drama.resume(selectedSeconds);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (drama != null) {
			drama.destroy();
			drama = null;
		}
	}
}
