/*
 * Runs the watch sync end to end against a local backend that is restarted before each test. pair
 * signs in and starts MainActivity, then takes the Me tab's repository and pairs a watch model
 * from the watch screen. The tests then read the synced moves from the repository and from the
 * server. Moves recorded later are written as JSON files into the watch's moves directory and are
 * picked up as time passes on the device. Settings are checked through the watch's own files
 * settings.json, sportmodes.json and sml.xml, and the last test stops the backend to see a failed
 * sync on the watch page.
 */
package com.selrozo.movescount.mainview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper.SyncResultCode;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.mainview.activity.MainActivity;
import com.selrozo.movescount.mainview.activity.WatchActivityTest;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.storage.MoveRepository;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch's sync as the user meets it: the stand-in watch (stubs/native/komposti.c) paired from
 * the Me tab's watch screen syncs its log book into the app, MoveService takes the moves to the
 * server, and the watch's settings are exchanged with the server's when the sync decides so.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncTest {

    private static final String RUNNER = "5d1c0e7a9b3f4e21a6c8d0f2b4e6a8c1";
    /**
     * Written into each recorded move and used in the server's device path, so both refer to the
     * paired watch.
     */
    private static final String SERIAL = "2016300400";

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    private Device device;
    private MainActivity main;
    private MoveRepository moves;

    @Before
    public void freshServer() throws Exception {
        // Restarting the class's shared backend before each test keeps what one test leaves on the
        // server from reaching the next.
        server.restart();
    }

    @After
    public void switchesOff() {
        System.clearProperty("app.bluetooth");
        System.clearProperty("app.notificationAccess");
    }

    /** Signs in, opens the Me tab and pairs the stand-in watch of that model from its watch screen. */
    private void pair(String model) throws Exception {
        WatchActivityTest.setWatch("model", model);
        WatchActivityTest.signIn();
        device = WatchActivityTest.phone("on");
        main = (MainActivity) device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        moves = ((MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).moveHeaderStore;
        // The tests read synced moves right after pairing, so the first sync must be complete once
        // this script returns.
        device.play("menu:action_watch; wait:2; tap:pair_watch_button; wait:8", false);
    }

    private static File watchFile(String name) {
        return new File(System.getProperty("watch.state"), name);
    }

    /** A move recorded on the watch now: its log book gains it. */
    private static void recordOnTheWatch(DateTime start) throws Exception {
        // The start time is written with milliseconds, and the file is named after its minute with
        // dashes for the colons.
        String time = start.toString("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // The move is 600 s and 1800 m of activity 3, with a single heart rate sample at its
        // start.
        Files.write(watchFile("moves/" + start.toString("yyyy-MM-dd'T'HH-mm") + ".json").toPath(),
                ("{\"LocalStartTime\":\"" + time + "\",\"DeviceSerialNumber\":\"" + SERIAL + "\",\"ActivityID\":3,"
                        + "\"Duration\":600.0,\"Distance\":1800,\"Samples\":{\"SampleSets\":[{\"LocalTime\":\"" + time
                        + "\",\"HeartRate\":131}]}}").getBytes(StandardCharsets.UTF_8));
    }

    private List<MoveSampleSet> samples(MoveHeader header) {
        // Goes from a header back to its stored record to reach its sample sets.
        return moves.getRecord(moves.idFor(header)).getSamples().getSampleSets();
    }

    private static JSONArray serverMoves() throws Exception {
        return new JSONArray(server.call("GET", "/moves/private", RUNNER, null));
    }

    private String status() {
        return ((TextView) device.top().findViewById(R.id.text_watch_status)).getText().toString();
    }

    @Test
    public void aPairedWatchSyncsItsMovesWithTheirSamplesAndMoveServiceUploadsThem() throws Exception {
        pair("Ambit3");
        device.play("back", false);

        List<MoveHeader> synced = moves.getStoredHeaders();
        assertEquals(1, synced.size());
        // The fifth sample carries heart rate 171, so the samples came over with the header.
        assertEquals(Integer.valueOf(171), samples(synced.get(0)).get(4).HeartRate);
        assertEquals(1, ((ListView) main.findViewById(R.id.moves_list)).getAdapter().getCount());
        JSONObject uploaded = serverMoves().getJSONObject(0);
        // The uploaded move keeps the watch's start time, and its MoveID then fetches samples that
        // must come back in compressed form.
        assertEquals("2026-12-14T07:12:00.000", uploaded.getString("LocalStartTime"));
        assertTrue(server.call("GET", "/moves/private/" + uploaded.getInt("MoveID") + "/samples", RUNNER, null)
                .contains("CompressedSampleSets"));
    }

    @Test
    public void aDiveComputersLogBookComesOverSmlWithItsDepthSamples() throws Exception {
        pair("EON Steel");

        MoveHeader dive = moves.getStoredHeaders().get(0);
        // The dive arrives as activity 51 with depth 18.4 at its third sample, and the same figure
        // reaches the server as the dive's maximum depth.
        assertEquals(Integer.valueOf(51), dive.ActivityID);
        assertEquals(Float.valueOf(18.4f), samples(dive).get(2).Depth);
        assertEquals(18.4, serverMoves().getJSONObject(0).getJSONObject("DiveData").getDouble("MaximumDepth"), 1e-6);
    }

    @Test
    public void aMoveRecordedOnTheWatchMakesItAskTheAppForASync() throws Exception {
        pair("Ambit3");

        recordOnTheWatch(DateTime.now().minusHours(1));
        // Eight seconds on the device clock let the watch ask for a sync and let the sync run: the
        // move from pairing plus the new one make 2, both stored and on the server.
        device.pass(Duration.ofSeconds(8));

        assertEquals(2, moves.getStoredHeaders().size());
        assertEquals(2, serverMoves().length());
    }

    @Test
    public void anNgWatchSyncsItselfWithProgressOnTheMainScreenAndTheTrendShowsItsDailyActivity() throws Exception {
        pair("Spartan Sport");
        device.play("back", false);
        assertEquals(1, moves.getStoredHeaders().size());

        // The bar shows while the watch syncs: seen at the screen's layout passes, as the animation of
        // its progress runs on.
        View bar = main.findViewById(R.id.sync_progress_bar);
        boolean[] shown = {false};
        // The listener ORs in the visibility at each layout pass, so shown stays true once the bar
        // was seen, even though it is gone again by the check.
        bar.getViewTreeObserver().addOnGlobalLayoutListener(() -> shown[0] |= bar.getVisibility() == View.VISIBLE);
        recordOnTheWatch(DateTime.now().minusHours(2));
        device.pass(Duration.ofSeconds(8));
        assertTrue(shown[0]);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(2, serverMoves().length());
        assertEquals(2, moves.getStoredHeaders().size());

        // The second page of the insight pager shows the watch's daily steps and energy.
        device.play("tap:insightElementPager#1", false);
        assertEquals("8421", ((TextView) main.findViewById(R.id.steps_amount)).getText().toString());
        assertEquals("2130", ((TextView) main.findViewById(R.id.energy_amount)).getText().toString());
    }

    /** The server's changes and the watch's own make a sync take the server's settings; nothing changed today makes it skip them. */
    @Test
    public void theSettingsAreSyncedWhenTheServerOrTheWatchChangedThem() throws Exception {
        pair("Ambit3");
        // Puts backlight mode 1 and a custom mode named Trail run on the server's record of this
        // device, so the next sync is expected to take them to the watch.
        server.call("PUT", "/members/private/devices/" + SERIAL, RUNNER, new JSONObject("{\"Settings\":{\"BacklightMode\":1,"
                + "\"CustomModes\":[{\"CustomModeID\":7,\"Name\":\"Trail run\"}]}}"));

        device.play("tap:image_watch_status; wait:5", false);
        String settings = new String(Files.readAllBytes(watchFile("settings.json").toPath()), StandardCharsets.UTF_8);
        assertEquals(1, new JSONObject(settings).getInt("BacklightMode"));
        assertTrue(new String(Files.readAllBytes(watchFile("sportmodes.json").toPath()), StandardCharsets.UTF_8).contains("Trail run"));

        // With settings.json deleted and nothing changed since the last sync, the next sync writes
        // no settings and the file stays absent.
        assertTrue(watchFile("settings.json").delete());
        device.play("tap:image_watch_status; wait:5", false);
        assertFalse(watchFile("settings.json").exists());

        File sml = watchFile("sml.xml");
        // Sets every Timestamp in sml.xml to a minute from now, so the watch's settings count as
        // changed today and the next sync writes settings.json again.
        String changed = new String(Files.readAllBytes(sml.toPath()), StandardCharsets.UTF_8).replaceAll("<Timestamp>[^<]*",
                "<Timestamp>" + DateTime.now().plusMinutes(1).toString("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        Files.write(sml.toPath(), changed.getBytes(StandardCharsets.UTF_8));
        device.play("tap:image_watch_status; wait:5", false);
        assertTrue(watchFile("settings.json").exists());
    }

    @Test
    public void aSyncTheServerCannotTakeShowsAsFailedOnTheWatchPage() throws Exception {
        pair("Ambit3");
        // With the backend stopped, the manual sync is expected to fail as the service not being
        // available.
        server.backend().stop();

        device.play("tap:image_watch_status; wait:5", false);

        assertEquals(main.getString(R.string.watch_synchronization_failed_movescount_unavailable), status());
        // The same failure is kept on the current watch as its last sync result code, read through
        // the DeviceStatusFragment of the top activity.
        assertEquals(SyncResultCode.SYNC_RESULT_SERVICE_NOT_AVAILABLE,
                ((DeviceStatusFragment) ((FragmentActivity) device.top()).getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame)).knownDevices.getCurrentWatch().lastSyncResultCode);
    }
}
