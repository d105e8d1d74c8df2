/*
 * A parameterized test where each row of screens() gives an activity, an optional watch model, and
 * a view id that must be on screen. Rows without a model start the activity on a fresh Device.
 * Rows with a model first set the watch model, sign in, and pair from WatchActivity on a phone,
 * then start the activity on that same device. The @After clears two system properties so no run
 * leaves them set for the next.
 */
package com.selrozo.movescount.activity;

import static com.selrozo.movescount.mainview.activity.WatchActivityTest.phone;
import static com.selrozo.movescount.mainview.activity.WatchActivityTest.setWatch;
import static com.selrozo.movescount.mainview.activity.WatchActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.mainview.activity.WatchActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each older screen starts and shows its first page; a watch's settings screen once the stand-in
 * watch of its family is paired from the watch screen.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * name = "{0}" labels each run with its activity class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {HRSensorActivity.class, null, R.id.button_show_pairing},
                {GlyphDebugViewActivity.class, null, R.id.item_icon},
                {WatchSettingsActivity.class, "Ambit3", R.id.unit_system_view},
                {EonSettingsActivity.class, "EON Steel", R.id.timeout_view},
                {NGWatchSettingsActivity.class, "Spartan Sport", R.id.backlight_brightness_view},
                {TrainerWatchSettingsActivity.class, "Spartan Trainer", R.id.backlight_mode_view},
        });
    }

    private final Class<?> screen;
    private final String watchModel;
    private final int firstPageView;

    public OlderScreensTest(Class<?> screen, String watchModel, int firstPageView) {
        this.screen = screen;
        this.watchModel = watchModel;
        this.firstPageView = firstPageView;
    }

    @After
    public void switchesOff() {
        System.clearProperty("app.bluetooth");
        System.clearProperty("app.notificationAccess");
    }

    @Test
    public void startsOnItsFirstPage() throws Exception {
        Device device;
        // A null model marks screens that need no paired watch.
        if (watchModel == null) {
            device = new Device();
        } else {
            setWatch("model", watchModel);
            signIn();
            device = phone("on");
            device.start(new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class));
            // The waits let the watch screen load and the pairing finish before the settings
            // screen is opened.
            device.play("wait:2; tap:pair_watch_button; wait:10", false);
        }
        device.play("start:" + screen.getName(), false);

        // top() must be the requested class, so a redirect to another screen fails here.
        assertEquals(screen, device.top().getClass());
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // the first page must really be on screen.
        assertTrue(device.top().findViewById(firstPageView).isShown());
    }
}
