/*
 * Starts the Ambit pairing instructions screen on a Device and taps the pager forward twice to
 * reach its third page. It then checks that the adapter holds three pages and that the current one
 * is AmbitInstructionsFragment3. Back moves one page at a time, and after page 0 it closes the
 * screen.
 */
package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.fragment.AmbitInstructionsFragment3;
import com.selrozo.movescount.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmbitPairingInstructionsActivityTest {

    @Test
    public void theInstructionsPagerPagesThroughItsVideosAndBackReturnsPageByPage() {
        Device device = new Device();
        AmbitPairingInstructionsActivity screen = (AmbitPairingInstructionsActivity) device.start(
                new Intent(RuntimeEnvironment.getApplication(), AmbitPairingInstructionsActivity.class));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.instructionsPager);

        device.play("tap:instructionsPager#1; tap:instructionsPager#2", false);
        assertEquals(3, pager.getAdapter().getCount());
        // Asking the adapter for the current position gives back the fragment shown there, so its
        // class identifies the page.
        assertEquals(AmbitInstructionsFragment3.class,
                pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()).getClass());

        device.play("back", false);
        assertEquals(1, pager.getCurrentItem());
        // From page 1, one back reaches page 0 and the next finishes the activity.
        device.play("back; back", false);
        assertFalse(device.showing());
    }
}
