/*
 * Drives the watch settings screens end to end on a Robolectric phone. Each test picks a watch
 * model, then signs in, pairs and opens the settings through settingsOf. It then reads labels off
 * the topmost activity and checks the watch's files under the directory named by the watch.state
 * system property. Tests seed those files with readWatch and writeWatch before pairing, so the
 * screens opened afterwards show the seeded values, and read them back after a tap to see what the
 * app wrote. Older models keep their settings in sml.xml, while the Spartan models keep one file
 * per setting under sds. The last two tests cover phone notifications forwarded to the watch and
 * the prompt for notification access.
 */
package com.selrozo.movescount.mainview.activity;

import static com.selrozo.movescount.mainview.activity.WatchActivityTest.openWatchScreen;
import static com.selrozo.movescount.mainview.activity.WatchActivityTest.phone;
import static com.selrozo.movescount.mainview.activity.WatchActivityTest.setWatch;
import static com.selrozo.movescount.mainview.activity.WatchActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selrozo.movescount.activity.NotificationSettingsActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.model.NotificationSettingsRowItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The paired watch's settings, from the watch screen, for each family of the stand-in watch
 * (stubs/native/komposti.c): each screen shows what the watch holds and writes a change back to
 * it; then the phone's notifications that reach the watch through the phone's GATT server.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {

    @After
    public void switchesOff() {
        // System properties last for the whole JVM, so a value left set here would reach the next
        // test class that runs in it.
        System.clearProperty("app.bluetooth");
        System.clearProperty("app.notificationAccess");
        // The notification settings ask the next watch screen to open the settings, a process's worth.
        ReflectionHelpers.setStaticField(WatchActivity.class, "openSettingsOnResume", false);
    }

    /**
     * Resolves a name, which may include subdirectories such as sds/Settings/General, against the
     * directory in watch.state; if that property is unset the parent is null and the name resolves
     * against the working directory.
     */
    private static File watchFile(String name) {
        return new File(System.getProperty("watch.state"), name);
    }

    private static String readWatch(String name) throws IOException {
        File file = watchFile(name);
        // A missing file reads as the empty string, so a test can assert that nothing reached the
        // watch, and a replace on a missing sml.xml gives an empty string instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static void writeWatch(String name, String text) throws IOException {
        // Files.write with no options creates the file or truncates it, so the whole file is
        // replaced; it throws if the parent directory does not exist.
        Files.write(watchFile(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in, pairs the stand-in watch of that model and opens its settings. */
    private static Device settingsOf(String model, String pairing) throws IOException {
        setWatch("model", model);
        signIn();
        Device device = phone("on");
        openWatchScreen(device);
        // The pairing argument is how long the script waits for pairing before tapping Watch
        // settings; the tests pass 5 for Ambit3 and TraverseA and 10 for EON Steel and the Spartan
        // models.
        device.play("wait:2; tap:pair_watch_button; wait:" + pairing + "; tap:Watch settings", false);
        return device;
    }

    private static String summary(Activity screen, int id) {
        // Finds the row by id, then the android.R.id.summary TextView inside it, so the row must
        // be a preference-style view that holds such a child.
        return ((TextView) screen.findViewById(id).findViewById(android.R.id.summary)).getText().toString();
    }

    @Test
    public void aLegacyWatchsSettingsShowItsValuesAndAChangedUnitSystemIsWrittenToIt() throws IOException {
        // Changes the Language code that follows Units from 0 to 7 before pairing, and the screen
        // is then expected to show Finnish; the replace only takes effect if the file holds
        // exactly that text with 0.
        writeWatch("sml.xml", readWatch("sml.xml").replace("<Units><Language>0</Language>", "<Units><Language>7</Language>"));
        Device device = settingsOf("Ambit3", "5");
        Activity screen = device.top();
        assertTrue(screen instanceof LegacyWatchSettingsActivity);
        assertEquals("Finnish", summary(screen, R.id.language_view));
        assertEquals("Metric", summary(screen, R.id.unit_system_view));

        // The file is read as soon as the script returns, so the write of the Imperial mode must
        // be complete by then.
        device.play("tap:unit_system_view; tap:Imperial", false);
        assertTrue(readWatch("sml.xml").contains("<Mode>Imperial</Mode>"));
    }

    @Test
    public void theCompassDeclinationStopsAtNinetyDegrees() throws IOException {
        Device device = settingsOf("Ambit3", "5");
        // The degree picker is set to 90 and the half-degree picker to 1, which is past 90°, yet
        // the summary shows 90,0° and the radians of exactly 90 (1.5707963267948966) are written,
        // so the value is capped at 90.
        device.play("tap:compass_declination_view; pick:degreePicker=90; pick:halfDegreePicker=1; wait:1", false);

        assertEquals("90,0°", summary(device.top(), R.id.compass_declination_view));
        assertTrue(readWatch("sml.xml").contains("<Declination>" + Math.toRadians(90) + "</Declination>"));
    }

    @Test
    public void aSunriseAlarmTwoHoursAheadShowsAtTheTopOfItsPicker() throws IOException {
        // Turns the sunrise alarm on for every day with a time of 7200; the picker is expected to
        // show 120 min, so 7200 is read as seconds (7200 / 60 = 120).
        writeWatch("sml.xml", readWatch("sml.xml").replace("<SunriseAlarm><Type>Off</Type><Time>-1</Time>",
                "<SunriseAlarm><Type>EveryDay</Type><Time>7200</Time>"));
        Device device = settingsOf("TraverseA", "5");
        device.play("tap:sunrise_alarm_view", false);

        NumberPicker picker = (NumberPicker) device.top().findViewById(R.id.sunrise_alarm_view).findViewById(R.id.picker);
        // getValue is an index into the displayed values, so this checks which entry the picker
        // opens on.
        assertEquals("120 min", picker.getDisplayedValues()[picker.getValue()]);
    }

    @Test
    public void aDiveComputersSettingsShowItsValuesAndChangedTonesAreWrittenToIt() throws IOException {
        // A Timeout of 3 on the dive computer is expected to show as Never.
        writeWatch("sml.xml", readWatch("sml.xml").replace("<Timeout>1</Timeout>", "<Timeout>3</Timeout>"));
        Device device = settingsOf("EON Steel", "10");
        assertTrue(device.top() instanceof EonSettingsActivity);
        assertEquals("Never", summary(device.top(), R.id.timeout_view));

        device.play("tap:tones_mode_view; tap:Off", false);
        // Tones set to Off are written as Audio Mode 0.
        assertTrue(readWatch("sml.xml").contains("<Audio><Mode>0</Mode></Audio>"));
    }

    @Test
    public void anNgWatchsSettingsComeOverSdsAndAChangedLanguageIsPutWithAFullSyncOnLeaving() throws IOException {
        // Each setting of these watches is its own file holding a JSON object with a Content
        // field; seeding brightness 35 before pairing checks that the screen reads it from there.
        writeWatch("sds/Settings/General/BacklightBrightness", "{\"Content\":35}");
        Device device = settingsOf("Spartan Sport", "10");
        assertTrue(device.top() instanceof NgWatchSettingsActivity);
        assertEquals("35", summary(device.top(), R.id.backlight_brightness_view));

        device.play("tap:language_view; tap:French; back", false);
        // French is written as Content 2, and leaving the screen with back also leaves a
        // StartFullSync file on the watch.
        assertEquals("{\"Content\":2}", readWatch("sds/Settings/General/Language"));
        assertTrue(watchFile("sds/Settings/StartFullSync").exists());
    }

    @Test
    public void aTrainersSettingsLeaveOutCompassAndBrightnessAndOfferItsBacklightModes() throws IOException {
        Device device = settingsOf("Spartan Trainer", "10");
        Activity screen = device.top();
        assertTrue(screen instanceof TrainerWatchSettingsActivity);
        // isShown is false when the view or any ancestor is not visible, so these rows exist in
        // the layout but are hidden for this model.
        assertFalse(screen.findViewById(R.id.compass_declination_view).isShown());
        assertFalse(screen.findViewById(R.id.backlight_brightness_view).isShown());

        device.play("tap:backlight_mode_view; tap:Off", false);
        // Backlight mode Off is written as Content 2 in its own file.
        assertEquals("{\"Content\":2}", readWatch("sds/Settings/General/BacklightMode"));
    }

    @Test
    public void aPhoneNotificationReachesTheWatchOnlyWithItsAppSwitchedOn() throws IOException {
        Device device = settingsOf("Ambit3", "5");
        device.play("notify:com.whatsapp=Anna: See you at six; wait:1", false);
        // With the app's switch still off, nothing is forwarded, so the file is missing or empty.
        assertEquals("", readWatch("notifications.txt"));

        device.play("tap:notifications_button", false);
        // The app's switch is listed after those for calls and text messages, off.
        ListView apps = (ListView) device.top().findViewById(android.R.id.list);
        NotificationSettingsRowItem app = (NotificationSettingsRowItem) apps.getAdapter().getItem(3);
        assertEquals("com.whatsapp", app.getTitle());
        assertFalse(app.getEnabled());
        // The tap toggles the switch of the same row, index 3, so only the app's second message is
        // expected on the watch.
        device.play("tap:item_switch#3; notify:com.whatsapp=Anna: Running late; wait:1", false);
        // A text message goes as one (category 6), its switch on from the start.
        device.play("notify:com.android.mms=Ben: On my way; wait:1", false);
        // Each forwarded notification becomes one line of its text and category, in the order they
        // were posted: the app's message goes as category 0, the text message as 6.
        assertEquals("Anna: Running late (category 0)\nBen: On my way (category 6)\n", readWatch("notifications.txt"));
    }

    @Test
    public void withoutNotificationAccessTheSettingsAskForIt() throws IOException {
        Device device = settingsOf("Ambit3", "5");
        // The user has taken the access back in the system's settings.
        Settings.Secure.putString(device.top().getContentResolver(), "enabled_notification_listeners", "");
        // Notification access was cleared just above, so the tap is expected to open
        // NotificationSettingsActivity with a dialog asking for access.
        device.play("tap:notifications_button", false);

        assertTrue(device.top() instanceof NotificationSettingsActivity);
        // The latest dialog Robolectric recorded must still be showing, not dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
