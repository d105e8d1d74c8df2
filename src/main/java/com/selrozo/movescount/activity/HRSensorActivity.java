/*
 * Hosts the heart rate sensor screen. The main fragment sits in the content frame; choosing
 * pairing adds the pairing fragment on the back stack and hides the main fragment. A back stack
 * listener restores the done icon and the sensor title whenever the stack becomes empty. onCreate
 * also calls that listener directly after recreation to match the restored state. Fragment
 * transactions are skipped and logged through Analytics while the activity reports itself paused.
 */
package com.selrozo.movescount.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.fragment.HRMainFragment;
import com.selrozo.movescount.fragment.HrBeltPairingFragment;

public class HRSensorActivity extends BaseActivity {

    /**
     * Kept so the pairing transaction can hide it; stays null when onCreate ran while paused.
     */
    private HRMainFragment hrMainFragment = null;

    @Override
    protected final void inject(AppComponent2 appDeps) {
        appDeps.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrsensor);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        showProgress();

        setTitleResource(R.string.title_activity_hrsensor);

        FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty stack resets the bar; while pairing is on top, this listener
                // leaves the bar unchanged.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
                    setTitleResource(R.string.title_activity_hrsensor);
                }
                
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        if (paused) {
            Analytics.logIgnoredFragment("HRSensorActivity", "HRMainFragment");
        } else {
            // Looks up the fragment by tag so that, on recreation, the restored instance is reused
            // instead of a second one being added.
            hrMainFragment = (HRMainFragment) getFragmentManager()
                    .findFragmentByTag("HRMainFragment");
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            // A new instance is added under the tag. A restored instance is shown again only when
            // no pairing fragment is stacked above it, since that fragment's transaction hid it.
            if (hrMainFragment == null) {
                hrMainFragment = HRMainFragment.newInstance();
                transaction.add(R.id.content_frame, hrMainFragment,
                        "HRMainFragment");
            } else if (getFragmentManager().getBackStackEntryCount() == 0) {
                transaction.show(hrMainFragment);
            }
            transaction.commit();
        }

        if (savedInstanceState != null) {
            //Restore the toolbar state when the activity is recreated
            backStackListener.onBackStackChanged();
        }
    }

    public void onShowBuySelected(View view) {
    }

    /**
     * Only logs while paused, and does nothing when the pairing fragment is already present, so
     * repeated taps never stack two copies.
     */
    public void onShowPairingSelected(View view) {
        if (paused) {
            Analytics.logIgnoredFragment("HRSensorActivity",
                                         "HRPairingFragment1");
        } else {
            FragmentManager fragMgr = getFragmentManager();
            String pairingFragmentTag = "HRPairingFragment1";
            if (fragMgr.findFragmentByTag(pairingFragmentTag) == null) {
                FragmentTransaction transaction = fragMgr.beginTransaction();
                // Adding to the back stack lets Back pop this transaction. That removes the
                // pairing fragment, reverses the hide so the main fragment returns, and fires the
                // listener with an empty stack.
                transaction
                        .add(R.id.content_frame,
                             HrBeltPairingFragment.newInstance(),
                             pairingFragmentTag).addToBackStack(pairingFragmentTag);

                if (hrMainFragment != null) {
                    transaction.hide(hrMainFragment);
                }

                transaction.commit();
            }
        }
    }
}
