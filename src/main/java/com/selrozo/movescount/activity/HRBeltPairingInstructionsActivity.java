/*
 * Walks the user through pairing a heart rate belt on a five-page pager: a pairing status page,
 * three instruction pages and a belt search page. The pager adapter creates the status and search
 * fragments and stores them in this activity's fields. The page change listener uses those fields
 * to stop the background work of the page being left and start the work of the page being entered.
 * While the activity is resumed it also follows sensor state changes on the main thread. Every
 * change makes the indicator visible and allows paging, and a change from a connected state
 * returns to the status page.
 */
package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.fragment.BeltInstructionFragmentThree;
import com.selrozo.movescount.fragment.BeltInstructionFragmentTwo;
import com.selrozo.movescount.fragment.HRBeltSearchFragment;
import com.selrozo.movescount.fragment.DelayedScanStart;
import com.selrozo.movescount.fragment.HrBeltInstructionsFragment;
import com.selrozo.movescount.fragment.HrBeltPairingFragment;
import com.selrozo.movescount.manager.connection.SensorState;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.view.SelrozoViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HRBeltPairingInstructionsActivity extends BaseActivity {

	@Inject
	SensorStateManager hrBeltManager;
	/**
	 * Created in onResume and released in onPause, so state updates reach the views only while the
	 * screen is in front.
	 */
	private Subscription subscription;

    /**
     * Both fields are set by the adapter when the pager builds pages 0 and 4, and the listener
     * reuses them so it acts on the fragments being shown.
     */
    private HrBeltPairingFragment statusFragment;
    private HRBeltSearchFragment selectionFragment;
    private CirclePageIndicator pageIndicator;
    
    @Override
    protected final void inject(AppComponent2 appDeps) {
        appDeps.inject(this);
    }

    public SelrozoViewPager pager;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps this screen without an options menu.
		return false;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hrbelt_instructions);
        setTitleResource(R.string.title_activity_hr_pairing_instruction);

        pager = (SelrozoViewPager) findViewById(R.id.instructionsPager);
        pager.setAdapter(new InstructionsPagerAdapter(getFragmentManager()));
        pager.setOffscreenPageLimit(6); //this makes sure that none of the pages need to be reinstantiated
        pager.setTopOffset(0);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.hrbelt_instructions_pager_indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        	// Tracks the page being left; it starts at 0 because the pager opens on the status
        	// page.
        	private int currentPosition = 0;
        	@Override
			public void onPageSelected(int position) {
        		new StringBuilder("XXX onPageSelected: mCurPosition: ").append(
        				currentPosition).append(", position: ")
						.append(position)
						.append(", statusFragment == null: ")
						.append(statusFragment == null)
						.append(", selectionFragment == null: ")
						.append(selectionFragment == null);

                //this is called for the source page
				switch (currentPosition) {
				// Leaving the status page stops its background connection test.
				case 0:
					if (statusFragment == null) {
						statusFragment = HrBeltPairingFragment.newInstance();
					}
					statusFragment.stopConnectionTestInBackground();
					break;
				// Leaving the search page stops the scan and unregisters the fragment as a scanner
				// observer, undoing what entering page 4 set up.
				case 4:
					if (selectionFragment == null) {
						selectionFragment = HRBeltSearchFragment.newInstance();
					}
					selectionFragment.watchScanner.stopScanning();
					selectionFragment.watchScanner.removeObserver2(selectionFragment);
					break;
				}
            	
                //this is called for the destination page
				switch (position) {
				// Entering the status page refreshes its view of the connection state.
				case 0:
					if (statusFragment == null) {
						statusFragment = HrBeltPairingFragment.newInstance();
					}
					statusFragment.updateStatusView();
					break;
				// Entering the search page clears old results first. The observer is added before
				// the scan thread starts, so results from the new scan are delivered.
				case 4:
					if (selectionFragment == null) {
						selectionFragment = HRBeltSearchFragment.newInstance();
					}
					if (selectionFragment.adapter != null) {
						selectionFragment.adapter.clear();
					}
					// A KOMPOSTI-mode connection still being set up is cancelled before the new
					// scan begins.
					SensorState sensorState = selectionFragment.sensorStateManager.getState();
					if (sensorState.connectionState == SensorState.ConnectionState.CONNECTING
							&& sensorState.connectionMode == SensorState.ConnectionMode.KOMPOSTI) {
						selectionFragment.deviceServiceWrapper.cancelConnectRequest();
					}
					if (selectionFragment.watchScanner != null) {
						selectionFragment.watchScanner.addObserver2(selectionFragment);
					}
					new Thread(new DelayedScanStart(selectionFragment)).start();
					break;
				}
				
				// Remembering the position lets the next selection know which page's work to stop.
				currentPosition = position;
			}
        });
    }

	private final class InstructionsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
		
		public InstructionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages 0 and 4 record their fresh instances in the activity fields; any position
			// other than 0 to 3 falls to the search page branch.
			if (position == 0) {
				statusFragment = HrBeltPairingFragment.newInstance();
				return statusFragment;
			} else if (position == 1) {
				return HrBeltInstructionsFragment.newInstance();
			} else if (position == 2) {
				return BeltInstructionFragmentTwo.newInstance();
			} else if (position == 3) {
				return BeltInstructionFragmentThree.newInstance();
			} else {
				selectionFragment = HRBeltSearchFragment.newInstance();
				return selectionFragment;
			}
		}

		@Override
		public int getCount() {
			// This count must match the branches in getItem() and stay within the offscreen limit.
			return 5;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		subscription = hrBeltManager.observeStates()
								    .observeOn(AndroidSchedulers.mainThread())
								    .subscribe(new Action1<SensorStateManager.StateChange>() {
		                @Override
		                public void call(SensorStateManager.StateChange stateChange) {
		                    // When the previous state was connected, any change, such as a
		                    // disconnect, sends the user back to the status page.
		                    if(stateChange.previous.isConnected()) {
		                        //sensor was connected so go to first page
		                        pager.setCurrentItem(0);
		                    }
		                    //Some type of state change so we make sure that the page indicator is visible
		                    pageIndicator.setVisibility(View.VISIBLE);
		                    // Paging is re-enabled on every change, including changes that keep
		                    // the current page.
		                    pager.setPagingAllowed(true);
		                }
		            });
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Relies on onResume having run, since subscription is only set there.
		subscription.unsubscribe();
	}

    /**
     * Click handler taking the tapped view; page 1 is the first instruction page.
     */
    public void onPairClicked(View view) {
        //Go to the 2nd view if pair is pressed
        pager.setCurrentItem(1);
    }
}
