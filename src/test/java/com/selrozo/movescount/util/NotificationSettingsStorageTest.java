/*
 * Two tests pin the default switches and how a newly seen app joins the list. The first test
 * installs two launcher apps and expects the known list to hold the three fixed entries plus only
 * the app the storage knows of, which is switched on. The second test shows that an app added
 * later starts off, and that the user's choice survives a repeated add.
 */
package com.selrozo.movescount.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The switches for forwarding phone notifications to the watch, kept by the app's
 * NotificationSettingsProvider (declared in the manifest) and read and written through
 * NotificationSettingsStorage, as the settings list and the notification listener use it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsStorageTest {

    /**
     * Makes a package look installed with a launcher entry to Robolectric's package manager. The
     * filter is attached to the activity added just before it, so that order is needed.
     */
    private static void install(String packageName) {
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void theSwitchesStartOnForCallsTextsAndTheKnownAppsOnThePhone() throws Exception {
        install("com.whatsapp");
        install("com.example.notes");

        NotificationSettingsStorage settings = new NotificationSettingsStorage(RuntimeEnvironment.getApplication());

        // com.example.notes is installed too, but it is not expected here; only com.whatsapp joins
        // the three fixed entries.
        assertEquals(new HashSet<>(Arrays.asList("call.incoming", "call.missed", "text.message", "com.whatsapp")),
                new HashSet<>(settings.knownPackages()));
        assertTrue(settings.incomingCallNotificationsEnabled());
        assertTrue(settings.smsNotificationsEnabled());
        assertTrue(settings.notificationAllowed("com.whatsapp"));
        // An installed app that the storage does not know of stays switched off.
        assertFalse(settings.notificationAllowed("com.example.notes"));
    }

    @Test
    public void anAppSeenForTheFirstTimeIsListedOffUntilTheUserSwitchesItOn() {
        NotificationSettingsStorage listener = new NotificationSettingsStorage(RuntimeEnvironment.getApplication());
        listener.addPackage("com.example.chat");
        assertTrue(listener.knownPackages().contains("com.example.chat"));
        assertFalse(listener.notificationAllowed("com.example.chat"));

        // A separate instance switches the app on; the test expects the first instance to see that
        // change.
        new NotificationSettingsStorage(RuntimeEnvironment.getApplication()).enablePackage("com.example.chat");
        // The app's next notification registers it again; the user's choice stays.
        listener.addPackage("com.example.chat");

        // Re-adding the package keeps it switched on.
        assertTrue(listener.notificationAllowed("com.example.chat"));
    }
}
