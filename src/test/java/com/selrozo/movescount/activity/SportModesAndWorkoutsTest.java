/*
 * Drives the app through scripted taps on the watch screen after signing in and pairing the watch.
 * It checks the result in two places: the account's records read straight from the local backend
 * with USER_KEY, and the files in the watch state folder after the sync. pairedWatch sets the
 * Bluetooth and notification-access switches, and switchesOff clears them after each test. One
 * test instead checks the name filter on its own, by inflating the add-sport-mode layout and
 * typing into its name field.
 */
package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ListView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.mainview.activity.WatchActivity;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.util.JSONHelper;
import com.selrozo.movescount.util.UnitConversion;
import com.selrozo.movescount.util.WatchTextValidator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch's sport modes and workouts, edited and planned from the watch screen with the stand-in
 * watch paired: what the user changes is put to the server and, with the sync that follows,
 * reaches the watch (sport modes from the server's device settings, a workout as a guidance rule
 * that the device library puts to the server).
 */
@RunWith(RobolectricTestRunner.class)
public class SportModesAndWorkoutsTest {

    /**
     * The direct server calls send this key. Their assertions depend on it reading the same
     * account the device signs in to with the runner's email.
     */
    private static final String USER_KEY = "5d1c0e7a9b3f4e21a6c8d0f2b4e6a8c1";

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    /**
     * The switches are JVM-wide system properties, so clearing them keeps one test's pairing from
     * reaching the next.
     */
    @After
    public void switchesOff() {
        System.clearProperty("app.bluetooth");
        System.clearProperty("app.notificationAccess");
    }

    /** The runner signed in, on the watch screen with the stand-in watch paired and connected. */
    private static Device pairedWatch() throws IOException {
        // These are set before the first start so the app comes up with Bluetooth and notification
        // access on.
        System.setProperty("app.bluetooth", "on");
        System.setProperty("app.notificationAccess", "on");
        Device device = new Device();
        // An empty activity name launches the manifest's launcher activity.
        device.start(device.launchIntent(""));
        device.signIn("runner@example.com", "trail-2017");
        device.start(new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class));
        // The waits give the pairing and the first connection time before the caller's steps;
        // false keeps play from printing after each step.
        device.play("wait:2; tap:pair_watch_button; wait:5", false);
        return device;
    }

    private static File watchFile(String name) {
        // The watch.state property names the folder the synced watch files are read from. If it is
        // unset, the File is just the name, relative to the working directory.
        return new File(System.getProperty("watch.state"), name);
    }

    /**
     * Collects each object's Name in array order; an item without a Name throws JSONException.
     */
    private static List<String> names(JSONArray items) throws JSONException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            names.add(items.getJSONObject(i).getString("Name"));
        }
        return names;
    }

    /**
     * Returns the Triathlon group's CustomModeIDs as compact JSON text such as [2,1,3]. If no
     * group has that name it returns null, which fails the assertEquals instead of throwing.
     */
    private static String triathlonModes(JSONObject settings) throws JSONException {
        JSONArray groups = settings.getJSONArray("CustomModeGroups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("Name").equals("Triathlon")) {
                return groups.getJSONObject(i).getJSONArray("CustomModeIDs").toString();
            }
        }
        return null;
    }

    @Test
    public void aSportModeAddedRenamedAndReorderedIsPutToTheServerAndSyncedToTheWatch() throws Exception {
        Device device = pairedWatch();
        device.play("tap:button_watch_modes; wait:1;"
                // Running is renamed in its settings.
                + "tap:list#0; menu:action_sport_mode_settings; type:custom_mode_name=Trail run; menu:home; back;"
                // Triathlon's first sport is dragged to the end.
                + "tap:list#3; menu:action_edit_multi_sport_mode; drag:handle#0=2; menu:home; back;"
                // A hiking mode is added with pace on its first display; its name keeps the Ł of the
                // extended character set that this watch's firmware shows.
                + "menu:action_edit_sport_modes; menu:action_edit_sport_modes; type:edit_text_name=Łysica hike;"
                + "tap:activity_layout; tap:Hiking; menu:home; tap:listview_metric#2; back; back; back; wait:3", false);

        // Reads the watch's record with its settings as the server holds them after the sync.
        JSONObject onServer = new JSONObject(server.call("GET", "/members/private/devices/2016300400?includeSettings=true",
                USER_KEY, null)).getJSONObject("Settings");
        // Order matters here: the renamed mode keeps first place, and the new hiking mode is
        // appended last with its Ł intact.
        assertEquals("[Trail run, Cycling, Swimming, Łysica hike]", names(onServer.getJSONArray("CustomModes")).toString());
        assertEquals("[2,1,3]", triathlonModes(onServer));

        // The file is read as UTF-8 so the Ł survives the comparison.
        JSONObject onWatch = new JSONObject(new String(Files.readAllBytes(watchFile("sportmodes.json").toPath()), StandardCharsets.UTF_8));
        // Compares the JSON text itself, so names, IDs and order must all match what the server
        // holds.
        assertEquals(onServer.getJSONArray("CustomModes").toString(), onWatch.getJSONArray("CustomModes").toString());
        assertEquals("[2,1,3]", triathlonModes(onWatch));
    }

    @Test
    public void aSportModeWhoseActivityThePickerLeavesOutKeepsItWhenItsSettingsAreOpened() throws Exception {
        Device device = pairedWatch();
        // The first sport mode's activity becomes Multisport, which the activity picker does not list.
        String watch = "/members/private/devices/2016300400";
        JSONObject held = new JSONObject(server.call("GET", watch + "?includeSettings=true", USER_KEY, null));
        // Activity 2 is written into the server's copy before the screen opens, so the screen
        // loads it from there.
        held.getJSONObject("Settings").getJSONArray("CustomModes").getJSONObject(0).put("ActivityID", 2);
        // The whole record is put back, settings included.
        server.call("PUT", watch, USER_KEY, held);
        device.play("tap:button_watch_modes; wait:1; tap:list#0; menu:action_sport_mode_settings; wait:1;"
                + "menu:home; back; back; wait:3", false);

        JSONObject onServer = new JSONObject(server.call("GET", watch + "?includeSettings=true", USER_KEY, null));
        // Opening and leaving the settings must not replace the activity with one that the picker
        // offers.
        assertEquals(2, onServer.getJSONObject("Settings").getJSONArray("CustomModes").getJSONObject(0).getInt("ActivityID"));
    }

    @Test
    public void aNameTheWatchCannotShowLosesWhatItCannotShow() {
        // What a connected watch without the extended character set loads.
        WatchTextValidator.getInstance().loadCharacterFilteringSet("raw/allowed_device_workout_display_string_unicode_ranges__1_5_0.json");
        // Built without setup, the activity runs no lifecycle; it only serves as the context the
        // layout is inflated with.
        AmbitSportModesActivity screen = Robolectric.buildActivity(AmbitSportModesActivity.class).get();
        EditText name = (EditText) LayoutInflater.from(screen).inflate(R.layout.fragment_sport_mode_add, null)
                .findViewById(R.id.edit_text_name);

        name.setText("Hill #1 Ł山 run");

        // Ł and 山 are dropped while the spaces around them stay, so "Hill #1 Ł山 run" becomes "Hill
        // #1  run" with two spaces.
        assertEquals("Hill #1  run", name.getText().toString());
    }

    @Test
    public void aWorkoutWithStepsIsSavedListedAndSyncedToTheWatch() throws Exception {
        Device device = pairedWatch();
        device.play("tap:button_watch_workouts; wait:1; menu:action_edit_workouts; menu:action_edit_workouts;"
                + "type:workout_add_fragment_edit_text_name=Hill repeats; menu:home; menu:home", false);
        ListView list = (ListView) device.top().findViewById(R.id.list);
        // The new workout is expected at adapter position 1.
        assertEquals("Hill repeats", ((Workout) list.getAdapter().getItem(1)).name);

        // The warm-up is set to end once the heart rate is below 100 bpm; a look at "above" and back
        // leaves it at 100 bpm.
        device.play("tap:list#1; tap:Add a step; tap:Add a repeat; tap:workout_fragment_steps_list#0;"
                + "pick:workout_edit_spinner_duration=HEART RATE BELOW; pick:workout_edit_spinner_duration_value=100 bpm;"
                + "pick:workout_edit_spinner_duration=HEART RATE ABOVE; pick:workout_edit_spinner_duration=HEART RATE BELOW;"
                + "tap:workout_fragment_edit_container; back; back; wait:4", false);

        // The server stores the workout among the guidance rules.
        JSONArray rules = new JSONArray(server.call("GET", "/rules/private?type=guidance", USER_KEY, null));
        JSONObject planned = null;
        // If several rules carry the name, the last one wins. With none, planned stays null and
        // the next lines throw.
        for (int i = 0; i < rules.length(); i++) {
            planned = rules.getJSONObject(i).getString("Name").equals("Hill repeats") ? rules.getJSONObject(i) : planned;
        }
        // The rule's Source is parsed back into a Workout to check the steps the editor built.
        Workout onServer = JSONHelper.getWorkout(planned.getString("Source"));
        assertEquals(4, onServer.steps.size());
        assertTrue(onServer.steps.get(1).isRepeatStart());
        assertEquals("hr_below", onServer.steps.get(0).duration.durationName);
        // The stored duration value, passed through hertzToBpm, must come out at 100 within 0.01,
        // so the look at "above" did not change it.
        assertEquals(100, UnitConversion.hertzToBpm(onServer.steps.get(0).duration.getValue()), 0.01);

        String settings = new String(Files.readAllBytes(watchFile("sml.xml").toPath()), StandardCharsets.UTF_8);
        int ruleId = planned.getInt("RuleID");
        // The rule's id must close the Rules list in the watch settings.
        assertTrue(settings, settings.contains("<Id>" + ruleId + "</Id></Rules>"));
        // The rule file named by the id must carry the same Source text as the server.
        JSONObject onWatch = new JSONObject(new String(Files.readAllBytes(
                watchFile("rules/" + ruleId + ".json").toPath()), StandardCharsets.UTF_8));
        assertEquals(planned.getString("Source"), onWatch.getString("Source"));
    }
}
