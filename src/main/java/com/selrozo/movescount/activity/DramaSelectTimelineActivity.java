/*
 * Lets the user pick a playback duration of 6, 20 or 60 seconds and hands it back to the caller.
 * The "drama_select_timeline_message" extra preselects a button, and any value other than 6 or 20
 * falls back to 60. Each radio button's click only records its number. Done returns that number
 * under "drama_select_timeline_return_message" with RESULT_OK and closes.
 */
package com.selrozo.movescount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.view.SelrozoButton;
import com.selrozo.movescount.view.SelrozoRadioButton;

public class DramaSelectTimelineActivity extends BaseActivity {

	/**
	 * Set by the initial check in onCreate and changed by the button clicks.
	 */
	private int selectedSeconds;

	@Override
	protected final void inject(AppComponent2 component) {
		component.inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_drama_select_timeline);

		if (actionBar != null) {
			actionBar.hide();
		}

		SelrozoRadioButton button6Seconds = (SelrozoRadioButton)findViewById(R.id.button_6);
		button6Seconds.setTwoLineText("6", getText(R.string.drama_text_seconds));
		button6Seconds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the value is recorded here; nothing is returned until Done is pressed.
				selectedSeconds = 6;
			}
		});

		SelrozoRadioButton button20Seconds = (SelrozoRadioButton)findViewById(R.id.button_20);
		button20Seconds.setTwoLineText("20", getText(R.string.drama_text_seconds));
		button20Seconds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedSeconds = 20;
			}
		});

		SelrozoRadioButton button60Seconds = (SelrozoRadioButton)findViewById(R.id.button_60);
		button60Seconds.setTwoLineText("60", getText(R.string.drama_text_seconds));
		button60Seconds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedSeconds = 60;
			}
		});

		SelrozoButton doneButton = (SelrozoButton)findViewById(R.id.button_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnWithDuration(selectedSeconds);
			}
		});

		Intent intent = getIntent();
		// The preselection also sets selectedSeconds, so pressing Done without touching a button
		// returns the preselected duration.
		int value = intent.getIntExtra("drama_select_timeline_message", 60);
		switch (value) {
			case 6:
				button6Seconds.setChecked(true);
				selectedSeconds = 6;
				break;
			case 20:
				button20Seconds.setChecked(true);
				selectedSeconds = 20;
				break;
			// Any value other than 6 or 20, including a missing extra, selects 60 seconds.
			default:
				button60Seconds.setChecked(true);
				selectedSeconds = 60;
				break;
		}
	}

	/**
	 * The key is the one DramaActivity reads in onActivityResult.
	 */
	private void returnWithDuration(int seconds) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("drama_select_timeline_return_message", seconds);

		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
