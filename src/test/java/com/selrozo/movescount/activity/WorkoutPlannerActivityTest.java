package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.util.JSONHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A workout planned from the watch screen with the stand-in watch paired: it is kept on the phone,
 * goes to the server as a guidance rule through the device library, and the watch lists and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutPlannerActivityTest {

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    @After
    public void switchesOff() {
        System.clearProperty("app.bluetooth");
        System.clearProperty("app.notificationAccess");
    }

    @Test
    public void aWorkoutWithStepsIsSavedListedAndSyncedToTheWatch() throws Exception {
        Device device = AmbitSportModesActivityTest.pairedWatch();
        device.play("tap:button_watch_workouts; wait:1; menu:action_edit_workouts; menu:action_edit_workouts;"
                + "type:workout_add_fragment_edit_text_name=Hill repeats; menu:home; menu:home", false);
        ListView list = (ListView) device.top().findViewById(R.id.list);
        assertEquals("Hill repeats", ((Workout) list.getAdapter().getItem(1)).name);

        device.play("tap:list#1; tap:Add a step; tap:Add a repeat; back; back; wait:4", false);

        JSONArray rules = new JSONArray(server.call("GET", "/rules/private?type=guidance", AmbitSportModesActivityTest.USER_KEY, null));
        JSONObject planned = null;
        for (int i = 0; i < rules.length(); i++) {
            planned = rules.getJSONObject(i).getString("Name").equals("Hill repeats") ? rules.getJSONObject(i) : planned;
        }
        Workout onServer = JSONHelper.getWorkout(planned.getString("Source"));
        assertEquals(4, onServer.steps.size());
        assertTrue(onServer.steps.get(1).isRepeatStart());

        String settings = new String(Files.readAllBytes(AmbitSportModesActivityTest.watchFile("sml.xml").toPath()), StandardCharsets.UTF_8);
        int ruleId = planned.getInt("RuleID");
        assertTrue(settings, settings.contains("<Id>" + ruleId + "</Id></Rules>"));
        JSONObject onWatch = new JSONObject(new String(Files.readAllBytes(
                AmbitSportModesActivityTest.watchFile("rules/" + ruleId + ".json").toPath()), StandardCharsets.UTF_8));
        assertEquals(planned.getString("Source"), onWatch.getString("Source"));
    }
}
