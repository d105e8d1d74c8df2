package com.selrozo.movescount.mainview.activity;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.selrozo.movescount.backend.LocalBackend;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.rest.BackendUrl;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DramaStatusTest {

    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start(0, Paths.get("stubs/backend/accounts.json"));
        System.setProperty(BackendUrl.PROPERTY, backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(BackendUrl.PROPERTY);
    }

    @Test
    public void theMainScreenStoresThatTheMovieServiceIsOffered() throws Exception {
        // The check runs once per process; another test in this JVM may have opened the main screen.
        Field initialized = MainActivity.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);

        Robolectric.buildActivity(MainActivity.class).setup();

        MainLooper.idleUntil("the movie service status", () -> PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("drama_service_supported", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("drama_service_supported", false));
    }
}
