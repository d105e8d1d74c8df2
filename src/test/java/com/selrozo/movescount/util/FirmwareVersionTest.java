/*
 * Pins how FirmwareVersion orders version strings, how its feature gates compare firmware to their
 * thresholds, and one capability check on the Vertical.
 */
package com.selrozo.movescount.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrozo.movescount.manager.deviceid.Ambit3VerticalCapabilityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareVersionTest {

    @Test
    public void releaseSortsAfterItsBetasAndFeatureGatesFollowTheOrder() {
        // A release with no suffix sorts after its own betas: 1.5.0beta2 comes before 1.5.0.
        assertTrue(new FirmwareVersion("1.5.0beta2").compareTo(new FirmwareVersion("1.5.0")) < 0);
        // A bare "beta" sorts before a numbered one.
        assertTrue(new FirmwareVersion("1.5.0beta").compareTo(new FirmwareVersion("1.5.0beta2")) < 0);
        // The beta number is dropped when printing: "2.0.4beta1" prints as "2.0.4beta".
        assertEquals("2.0.4beta", new FirmwareVersion("2.0.4beta1").toString());

        assertTrue(FirmwareVersion.isNeverOrEqual("1.6.8", FirmwareVersion.ASIAN_LANGUAGE));
        assertFalse(FirmwareVersion.isNeverOrEqual("2.0.4beta3", FirmwareVersion.CYRILLIC_LANGUAGE));
        assertFalse(FirmwareVersion.isNeverOrEqual("1.10", FirmwareVersion.WORKOUTS));
        // A null string gives null rather than an exception.
        assertNull(FirmwareVersion.fromString(null));
        // The Vertical can be updated to get workouts, so older firmware has none.
        assertFalse(new Ambit3VerticalCapabilityInfo().supportsWorkouts("1.4.0"));
    }
}
