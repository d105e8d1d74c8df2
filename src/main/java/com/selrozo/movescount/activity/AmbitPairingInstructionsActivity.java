package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.fragment.AmbitInstructionsVideoFragment;
import com.selrozo.movescount.fragment.AmbitInstructionsFragment2;
import com.selrozo.movescount.fragment.AmbitInstructionsFragment3;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Shows the watch pairing instructions as swipeable pages with a circle indicator underneath.
 */
public class AmbitPairingInstructionsActivity extends BaseActivity {
	/**
	 * The pager widget, which handles animation and allows swiping horizontally to access previous
	 * and next wizard steps.
	 */
	private ViewPager pager;

	@Override
    protected final void inject(AppComponent2 component) {
        component.inject(this);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ambit_instructions);
		showProgress();
		
		setTitleResource(R.string.title_activity_watch_pairing_instruction);
		// The adapter must be set before the indicator is bound to the pager.
		final InstructionsPagerAdapter pagerAdapter = new InstructionsPagerAdapter(getFragmentManager());
		pager = (ViewPager) findViewById(R.id.instructionsPager);
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(6);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.ambit_instructions_pager_indicator);
		mIndicator.setViewPager(pager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {

		// The home button closes the activity. Returning true marks the event as handled.
		case android.R.id.home:
			retVal = true;
			finish();
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		if (pager.getCurrentItem() == 0) {
			// If the user is currently looking at the first step, allow the system to handle the
			// Back button. This calls finish() on this activity and pops the back stack.
			super.onBackPressed();
		} else {
			// Otherwise, select the previous step.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

    /**
     * No request codes are expected here, so any result that arrives throws.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			throw new IllegalStateException("InstructionsActivity"
					+ "onActivityResult unknown requestCode: "
					+ requestCode);
		}
	}	
	/************************************************
	 *	Pager adapter
	 * 
	 */
	
	/**
	 * A pager adapter that represents 3 instruction fragments, in
	 * sequence.
	 */
	private final class InstructionsPagerAdapter extends
			android.support.v13.app.FragmentPagerAdapter {

		public InstructionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Builds the page for each position from 0 to 2 and returns null for any other position.
		 * Keep these positions in step with getCount().
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new AmbitInstructionsVideoFragment();
			} else if (position == 1) {
				return new AmbitInstructionsFragment2();
			} else if (position == 2) {
				return new AmbitInstructionsFragment3();
			} else {
				return null;
			}
		}

		/**
		 * Must match the number of positions that getItem() handles.
		 */
		@Override
		public int getCount() {
			return 3;
		}
	}
}
