/*
 * Shows an EonSettingsFragment in the content frame of a toolbar activity. The fragment is added
 * only on a fresh start.
 */
package com.selrozo.movescount.mainview.activity;

import android.os.Bundle;

import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.EonSettingsFragment;

public class EonSettingsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment. Adding again would
        // stack a duplicate settings fragment.
        if (savedInstanceState == null) {
            EonSettingsFragment fragment = new EonSettingsFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }
    }
}
