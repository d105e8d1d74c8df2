/*
 * Checks that opening the main screen against the local backend leaves drama_service_supported
 * stored as true in the default preferences. MainActivity's static initialized flag is reset by
 * reflection first, then the activity is built and set up, the main looper idles until the
 * preference turns true, and the test asserts it.
 */
package com.selrozo.movescount.mainview.activity;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;

import java.lang.reflect.Field;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DramaStatusTest {

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    @Test
    public void theMainScreenStoresThatTheMovieServiceIsOffered() throws Exception {
        // The check runs once per process; another test in this JVM may have opened the main screen.
        Field initialized = MainActivity.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The null target works because the field is static. It is cleared before setup, so this
        // activity runs the once-per-process check.
        initialized.setBoolean(null, false);

        Robolectric.buildActivity(MainActivity.class).setup();

        MainLooper.idleUntil("the movie service status", () -> PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("drama_service_supported", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("drama_service_supported", false));
    }
}
