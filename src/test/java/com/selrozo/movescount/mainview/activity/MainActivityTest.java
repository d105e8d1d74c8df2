/*
 * Builds the main screen under Robolectric and checks that it opens with the Me tab's fragment in
 * the content frame, and that a click on the map tab puts the map's fragment there and marks that
 * tab selected.
 */
package com.selrozo.movescount.mainview.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.MapFragment;
import com.selrozo.movescount.mainview.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheMeTabAndSwitchesToTheMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks waiting on the main looper before the frame is read, since a fragment
        // transaction that was committed but not yet run would not show.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof MeFragment);
        assertTrue(shown.isVisible());

        main.findViewById(R.id.tab_map).performClick();
        // Idles again so that a queued fragment switch from the click has run.
        shadowOf(Looper.getMainLooper()).idle();

        shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof MapFragment);
        assertTrue(main.findViewById(R.id.tab_map).isSelected());
    }
}
