/*
 * Runs the first-run tour: a five-page pager of tour fragments, a sign-in button and a start
 * button. Sign in launches LoginActivity for a result, and only an OK result for REQUEST_LOGIN
 * leads on, while start leads on at once. Both paths end in openApp, which brings up MainActivity
 * and finishes the tour, so the tour does not stay below the main screen. The sign-in button is
 * hidden while session.loggedIn is true, which leaves start as the only way out.
 */
package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.fragment.LogoTourFragment;
import com.selrozo.movescount.fragment.VideoTourFiveFragment;
import com.selrozo.movescount.fragment.VideoTourFourFragment;
import com.selrozo.movescount.fragment.VideoTourThreeFragment;
import com.selrozo.movescount.fragment.VideoTourTwoFragment;
import com.selrozo.movescount.mainview.activity.MainActivity;
import com.selrozo.movescount.view.SelrozoTourViewPager;

/**
 * The onboarding tour: a logo page and four video pages, then on to sign in or into the app.
 */
public class TourActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; a cancelled or failed login returns here and
     * leaves the tour on screen.
     */
    private static final int REQUEST_LOGIN = 1;

    CredentialStore session;
    SharedPreferences preferences;

    @Override
    protected void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        SelrozoTourViewPager pager = (SelrozoTourViewPager) findViewById(R.id.tour_pager);
        // FragmentPagerAdapter calls getItem only for a position that has no fragment yet, so each
        // page object is built once per position and then reused.
        pager.setAdapter(new android.support.v13.app.FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new LogoTourFragment();
                    case 1: return new VideoTourTwoFragment();
                    case 2: return new VideoTourThreeFragment();
                    case 3: return new VideoTourFourFragment();
                    // Position 4 lands here, as would any position past getCount.
                    default: return new VideoTourFiveFragment();
                }
            }

            @Override
            public int getCount() {
                // Must match the switch, which covers positions 0 to 4; a larger count would
                // repeat VideoTourFiveFragment.
                return 5;
            }
        });

        View signIn = findViewById(R.id.button_sign_in);
        // A signed-in user who opened the tour from the profile only goes back into the app.
        signIn.setVisibility(session.loggedIn ? View.GONE : View.VISIBLE);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(TourActivity.this, LoginActivity.class), REQUEST_LOGIN);
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            openApp();
        }
    }

    private void openApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task and removes what lies above it;
        // finish() closes the tour when there is no such instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
