/*
 * Shows a LegacyWatchSettingsFragment in the content frame of a toolbar activity. The fragment is
 * added only when the activity starts without saved state.
 */
package com.selrozo.movescount.mainview.activity;

import android.os.Bundle;

import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.LegacyWatchSettingsFragment;

public class LegacyWatchSettingsActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle means the fragment manager brings back the earlier fragment. Adding here
        // too would show two copies.
        if (savedInstanceState == null) {
            LegacyWatchSettingsFragment fragment = new LegacyWatchSettingsFragment();
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_frame, fragment)
                .commit();
        }

    }
}
