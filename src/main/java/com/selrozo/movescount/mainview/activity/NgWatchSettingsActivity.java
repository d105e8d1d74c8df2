/*
 * Shows an NgWatchSettingsFragment in the content frame of a toolbar activity. The fragment is
 * added only when there is no saved state.
 */
package com.selrozo.movescount.mainview.activity;

import android.os.Bundle;

import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.NgWatchSettingsFragment;

public class NgWatchSettingsActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When state is restored, the fragment manager re-adds the earlier fragment. A second add
        // would duplicate it.
        if (savedInstanceState == null) {
            NgWatchSettingsFragment fragment = new NgWatchSettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }

    }

}
