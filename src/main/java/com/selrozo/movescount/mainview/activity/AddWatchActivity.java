/*
 * Shows a NoDeviceFragment in the content frame of a toolbar activity. The fragment is added only
 * on a fresh start.
 */
package com.selrozo.movescount.mainview.activity;

import android.os.Bundle;

import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.NoDeviceFragment;

public class AddWatchActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the fragment manager restores the earlier fragment itself.
        // Adding another here would put a second copy in the frame.
        if (savedInstanceState == null) {
            NoDeviceFragment contentFragment = new NoDeviceFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, contentFragment)
                    .commit();
        }
    }
}
