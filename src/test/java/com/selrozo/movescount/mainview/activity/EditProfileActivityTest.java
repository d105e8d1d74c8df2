/*
 * The tests share one local backend, restarted before each test, and each test instance gets its
 * own Device. A test drives the screens with Device.play scripts of semicolon-separated steps
 * (tap, pick, back). It then checks the outcome in the default preferences, in the member JSON the
 * backend serves for RUNNER, or in a view of the top activity. openProfile is the shared way in
 * through sign-in and the Me tab. The tests that need no signed-in user launch EditProfileActivity
 * directly instead.
 */
package com.selrozo.movescount.mainview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selrozo.movescount.activity.TourActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.mainview.adapter.SelectedActivitiesAdapter;
import com.selrozo.movescount.maps.MapViewProvider;
import com.selrozo.movescount.maps.Mapbox.MapboxHost;
import com.selrozo.movescount.maps.google.GoogleFragmentProvider;
import com.selrozo.movescount.view.settings.DateSetting;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile screen as its user plays it: opened from the Me tab's profile image, its settings
 * saved to the profile and pushed to the local backend on the way back, the map service it picks,
 * and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * This is the userkey that serverMember reads back. The upload assertions hold only if it is
     * the key of the user that openProfile signs in.
     */
    private static final String RUNNER = "5d1c0e7a9b3f4e21a6c8d0f2b4e6a8c1";

    /**
     * A ClassRule backend is started once for the class. freshServer resets it so that one test's
     * uploads do not show in the next.
     */
    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    private final Device device = new Device();

    @Before
    public void freshServer() throws Exception {
        server.restart();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static JSONObject serverMember() throws Exception {
        // The member is read straight from the backend over HTTP, not through the app, so the test
        // sees what the upload actually stored.
        try (InputStream in = new URL(server.backend().url() + "/members/private?userkey=" + RUNNER).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The runner signs in on the tour and taps her profile image on the Me tab. */
    private void openProfile() throws Exception {
        device.start(device.launchIntent(""));
        device.signIn("runner@example.com", "trail-2017");
        device.settle();
        device.play("tap:profile_image", false);
    }

    @Test
    public void aChangedWeightBirthdayAndActivityAreSavedAndReachTheServer() throws Exception {
        openProfile();
        // This sets weight 74 and birthday 1990-05-20, confirming the date dialog with OK, and
        // then opens the activities list.
        device.play("tap:btn_body_metrics; tap:weight_setting; pick:weight_setting=74; back; "
                + "tap:bday_setting; pick:datePicker=1990-05-20; tap:OK; tap:btn_activities", false);
        RecyclerView list = (RecyclerView) device.top().findViewById(R.id.activities_list);
        // The id of the fourth item (index 3) is taken before it is tapped, so the server's
        // Activities list can be searched for it later.
        String gym = ((SelectedActivitiesAdapter) list.getAdapter()).activities.get(3).getActivityId();
        // Two backs leave the activities screen and then the profile, which reaches MainActivity
        // and starts the save and upload.
        device.play("tap:activities_list#3; back; back", false);

        assertTrue(device.top() instanceof MainActivity);
        // The default of true makes a missing key count as not yet uploaded. Idling goes on until
        // the flag is present and false.
        MainLooper.idleUntil("the upload", () -> !preferences().getBoolean("PROFILEEDITED", true));
        JSONObject member = serverMember();
        assertEquals(74.0, member.getDouble("Weight"), 0.001);
        assertEquals("1990-05-20", member.getString("BirthDate"));
        String activities = member.getJSONArray("Activities").toString();
        // The quoted id is searched in the array's JSON text. The whole array is the failure
        // message.
        assertTrue(activities, activities.contains("\"" + gym + "\""));
        assertEquals("74.0", preferences().getString("WEIGHT", null));
    }

    @Test
    public void aBirthdayOutsideTheRangeTheProfileSetsIsNotTaken() {
        device.start(device.launchIntent(EditProfileActivity.class.getName()));
        DateSetting birthday = (DateSetting) device.top().findViewById(R.id.bday_setting);

        device.play("tap:bday_setting; pick:datePicker=2100-01-01; tap:OK", false);
        // A date after today is not taken: 2100-01-01 ends as today's date.
        assertEquals(LocalDate.now(), birthday.getValue().toLocalDate());

        device.play("tap:bday_setting; pick:datePicker=1900-06-01; tap:OK", false);
        // The lower bound is 1910-01-01, so 1900-06-01 is moved up to it.
        assertEquals(new LocalDate(1910, 1, 1), birthday.getValue().toLocalDate());
    }

    @Test
    public void aWeightPickedInPoundsIsStoredInKilograms() {
        device.start(device.launchIntent(EditProfileActivity.class.getName()));

        // Imperial is picked before the weight, so 165 is read in pounds.
        device.play("tap:btn_body_metrics; tap:unit_setting; tap:Imperial; pick:weight_setting=165; back", false);

        assertEquals("I", preferences().getString("UNITS", null));
        // 165 lb times 0.45359 kg/lb is about 74.843 kg, matched within 0.01.
        assertEquals(74.84, Double.parseDouble(preferences().getString("WEIGHT", null)), 0.01);
    }

    @Test
    public void theMapServicePickedInTheProfileIsTheOneTheMapsOpen() {
        device.start(device.launchIntent(EditProfileActivity.class.getName()));
        // The provider is built on the app's storage, so createMapHost follows what the profile
        // screen stored.
        MapViewProvider maps = new MapViewProvider(RuntimeEnvironment.getApplication(),
                InjectionHolder.INSTANCE.injector.getStorage(), null);

        device.play("tap:btn_maps; tap:gmap_setting", false);
        assertTrue(maps.createMapHost() instanceof GoogleFragmentProvider);

        // Tapping the checked service keeps it: one service is always picked.
        device.play("tap:gmap_setting", false);
        assertTrue(maps.createMapHost() instanceof GoogleFragmentProvider);

        device.play("tap:mapbox_setting", false);
        assertTrue(maps.createMapHost() instanceof MapboxHost);
    }

    @Test
    public void logoutClearsTheCredentialsAndOpensTheTour() throws Exception {
        openProfile();
        // The log index is set just before logout, to show that it survives the settings reset.
        InjectionHolder.INSTANCE.injector.getStorage().setLogIndex(3);

        // The profile's title and the logout dialog's button say what they are.
        assertEquals("Profile", device.top().getTitle().toString());
        device.play("tap:btn_log_in_out", false);
        // button1 is the dialog's positive button. Its label is checked before it is tapped.
        assertEquals("Log out", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText().toString());
        device.play("tap:button1", false);

        assertTrue(device.top() instanceof TourActivity);
        // The user key is emptied or removed, while USERNAME is removed outright.
        assertEquals("", preferences().getString("USERKEY", ""));
        assertFalse(preferences().contains("USERNAME"));
        // The log index outlives the reset of the settings.
        assertEquals(3, preferences().getInt("LOG_INDEX", 0));
    }
}
