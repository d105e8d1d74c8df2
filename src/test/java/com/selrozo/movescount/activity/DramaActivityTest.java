package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.RadioButton;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dramaplayer.DramaGenerator;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.storage.util.StorageId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The movie of a move of the runner's that her watch's sync brought to the server and the Me tab
 * brought here: its timeline from the move's samples and the server's scene data, and the player
 * that plays, records, shares and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class DramaActivityTest {

    private static final String RUNNER = "5d1c0e7a9b3f4e21a6c8d0f2b4e6a8c1";
    private static final String START = "2026-12-14T17:45:00.000";

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    private final Device device = new Device();

    @Before
    public void freshServer() throws Exception {
        server.restart();
    }

    private static String mediaOf(int moveId) {
        try {
            return server.call("GET", "/moves/private/" + moveId + "/mediaresources", RUNNER, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The README's hill run, as the runner's watch's sync posts it: 30 minutes north with a track
     * point and a sample a minute, climbing 2 m a minute; the heart rate peaks at 171 at minute 20
     * and the speed at minute 25. Returns its server id.
     */
    private static int postRun() throws Exception {
        return new JSONObject(server.call("POST", "/moves/private", RUNNER,
                new JSONObject(Files.readString(Paths.get("stubs/backend/hill-run.json"))))).getInt("MoveID");
    }

    /** The runner signs in on the tour; the Me tab brings her moves down. */
    private void signIn() throws Exception {
        device.start(device.launchIntent(""));
        device.signIn("runner@example.com", "trail-2017");
        device.settle();
    }

    private static JSONObject scene(JSONArray scenes, String type) throws Exception {
        for (int i = 0; i < scenes.length(); i++) {
            if (scenes.getJSONObject(i).getString("type").equals(type)) {
                return scenes.getJSONObject(i);
            }
        }
        throw new AssertionError("No " + type + " scene in " + scenes);
    }

    @Test
    public void aMoveWithATrackMakesATimelineOfTheChosenLengthFromItsSamples() throws Exception {
        postRun();
        signIn();
        // Without a move the movie screen shows nothing; it lends its services to the generator.
        DramaActivity screen = (DramaActivity) device.start(new Intent(RuntimeEnvironment.getApplication(), DramaActivity.class));
        final List<String> timelines = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        DramaGenerator generator = new DramaGenerator(new StorageId(START), screen, screen.storageManager, screen.userProfile,
                screen.storageRepository, screen.manager, screen.dramaService, screen.movescountService, screen.deviceInfo,
                new DramaGenerator.Result() {
                    @Override
                    public void onStatus(String status) {
                    }

                    @Override
                    public void onError(String error) {
                        errors.add(error);
                    }

                    @Override
                    public void onComplete(String timeline, String dataDir) {
                        timelines.add(timeline);
                    }
                });
        MainLooper.idleUntil("the first timeline", () -> timelines.size() + errors.size() > 0);
        generator.setNewLength(20);
        MainLooper.idleUntil("the 20 second timeline", () -> timelines.size() > 1);

        assertEquals("[]", errors.toString());
        assertEquals(60, new JSONObject(timelines.get(0)).getInt("duration"));
        JSONObject timeline = new JSONObject(timelines.get(1));
        assertEquals(20, timeline.getInt("duration"));
        JSONArray scenes = timeline.getJSONArray("scenes");
        assertEquals("title", scenes.getJSONObject(0).getString("type"));
        assertEquals(20, scenes.getJSONObject(scenes.length() - 1).getDouble("end"), 1e-9);
        assertEquals("3.34 km in 30:00", scene(scenes, "ending").getString("text"));
        JSONObject peak = scene(scenes, "heartRate");
        assertEquals("Highest heart rate 171 bpm", peak.getString("text"));
        assertEquals(1200, peak.getInt("time"));
        assertEquals(60.22, peak.getJSONObject("camera").getDouble("latitude"), 1e-9);
        // The ground there, from the scene data: the track's altitude near minute 20.
        assertEquals(60, peak.getJSONObject("camera").getDouble("ground"), 2);
        assertEquals(1500, scene(scenes, "speed").getInt("time"));
    }

    @Test
    public void theChosenLengthIsKeptAndItsMovieIsRecordedSharedAndUploadedToTheMove() throws Exception {
        int moveId = postRun();
        signIn();
        device.start(new Intent(RuntimeEnvironment.getApplication(), DramaActivity.class)
                .putExtra("moveid", new StorageId(START)).putExtra("enableShare", true));
        device.settle();

        device.play("tap:Edit; tap:button_6; tap:button_done; tap:Edit", false);
        assertTrue(((RadioButton) device.top().findViewById(R.id.button_6)).isChecked());
        // Done without touching a button keeps the 6 seconds, so the picker opens at 6 again.
        device.play("tap:button_done; tap:Edit", false);
        assertTrue(((RadioButton) device.top().findViewById(R.id.button_6)).isChecked());
        // The 6 second movie is recorded as it plays, then offered to share.
        device.play("back; tap:Share; wait:7; tap:YouTube; tap:Upload", false);
        MainLooper.idleUntil("the movie's link on the move", () -> !mediaOf(moveId).equals("[]"));

        JSONObject media = new JSONArray(mediaOf(moveId)).getJSONObject(0);
        assertEquals(1, media.getInt("Type"));
        File movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "SelrozoMovie/SelrozoMovie" + START + ".mp4");
        // The server holds the whole movie.
        String token = new JSONObject(server.call("GET", "/members/private/youtubetoken", RUNNER, null)).getString("Token");
        HttpURLConnection video = (HttpURLConnection) new URL(server.backend().url() + "/youtube/v3/videos?part=fileDetails&id="
                + media.getString("ExternalID")).openConnection();
        video.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = video.getInputStream()) {
            JSONObject found = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items").getJSONObject(0);
            assertEquals(String.valueOf(movie.length()), found.getJSONObject("fileDetails").getString("fileSize"));
        }
        assertTrue(movie.length() > 0);
        // The service waits for the movie's thumbnail, which frames of this device's renderer do not give: the test ends its wait.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("IntentService[YouTubeService]")) {
                thread.interrupt();
            }
        }
    }
}
