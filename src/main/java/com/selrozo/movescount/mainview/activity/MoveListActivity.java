/*
 * Shows a MovesListFragment in the content frame. The fragment is given an activity filter id
 * taken from the launching intent, and it is added only on a fresh start.
 */
package com.selrozo.movescount.mainview.activity;

import android.os.Bundle;

import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.MovesListFragment;

public class MoveListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null when the extra is absent. That null is passed to the
        // fragment unchanged.
        String filterById = getIntent().getStringExtra("activityFilterId");

        if (savedInstanceState == null) {
            MovesListFragment fragment = MovesListFragment.newInstance(filterById);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }
}
