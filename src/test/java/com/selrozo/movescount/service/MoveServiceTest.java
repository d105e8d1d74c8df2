/*
 * Runs MoveService's sync against a LocalBackend that keeps one port and is restarted empty before
 * each test, with the user signed in through the login page's WebView. A test seeds the server
 * through its HTTP API (postToServer and call) or the app's storage through the injected
 * MoveService, then calls showMeTab. That call resumes MainActivity, which starts a sync run, and
 * waits for the "refresh_move_headers" broadcast that sets refreshed. The assertions then compare
 * the local storage with what the server returns. signIn has to run before showMeTab, because it
 * registers the receiver that ends the wait and injects the storage the test reads.
 */
package com.selrozo.movescount.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.selrozo.movescount.activity.LoginActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.backend.LocalBackend;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.host.SignInPage;
import com.selrozo.movescount.mainview.activity.MainActivity;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.MoveTrack;
import com.selrozo.movescount.model.MoveTrackPoint;
import com.selrozo.movescount.model.device.Device;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.rest.BackendUrl;
import com.selrozo.movescount.storage.MoveStorage;
import com.selrozo.movescount.storage.util.StorageId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * MoveService as the device runs it: the Me tab starts it whenever it resumes, and it registers
 * the user's watches, uploads the moves made or changed here, brings down the moves changed on the
 * server with their track, samples and marks, and then tells the screens to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveServiceTest {

    /**
     * The accounts file the backend is started with, both in startBackend and on every restart.
     */
    private static final Path ACCOUNTS = Paths.get("stubs/backend/accounts.json");
    /**
     * call appends this query after every path, so no path passed to call may carry a query of its
     * own.
     */
    private static final String USER = "?userkey=9a7e5c3b1d0f4a6c8e2b4d6f8a0c2e4b&email=diver%40example.com";
    /**
     * The one watch serial used throughout: it goes into every move that watchMove builds and into
     * the device registered in aWatchSeenHereIsRegisteredWithTheServer.
     */
    private static final String SERIAL = "1752603518000400";

    private static LocalBackend backend;
    /**
     * The port picked at the first start is kept, so that each restart lands on the same URL that
     * the backend URL property already holds.
     */
    private static int port;

    /** The app's storage and sign-in, as its services are given them. */
    private MoveService app;
    private ActivityController<MainActivity> main;
    /**
     * Set only by the broadcast receiver that signIn registers; showMeTab clears it and then waits
     * for it to turn true.
     */
    private boolean refreshed;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The start is requested with port 0, and the port actually taken is read back from the
        // server's URL.
        backend = LocalBackend.start(0, ACCOUNTS);
        port = URI.create(backend.url()).getPort();
        // Set before any activity is built, so that the app's requests reach this local server.
        System.setProperty(BackendUrl.PROPERTY, backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(BackendUrl.PROPERTY);
    }

    /** A server with nothing stored yet, and the diver signed in on the sign-in page. */
    @Before
    public void signIn() throws Exception {
        // Stopping and restarting on the same port gives each test a server with nothing stored,
        // while the URL property stays valid.
        backend.stop();
        backend = LocalBackend.start(port, ACCOUNTS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.webView);
        // Submits the credentials to the page the WebView last loaded and gets back the URL that
        // the sign-in redirects to.
        String redirect = SignInPage.submit(shadowOf(webView).getLastLoadedUrl(), "diver@example.com", "blue-hole-42");
        // Hands the redirect to the WebView's client as if the page had navigated there, so the
        // login activity finishes the sign-in.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);

        // This instance is never started. After injection it only gives the test moveStorage,
        // mediaStorage and appSession to seed and inspect.
        app = new MoveService();
        InjectionHolder.INSTANCE.injector.inject(app);
        // The broadcast that a finished sync run sends is the only signal showMeTab waits on.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed = true;
            }
        }, new IntentFilter("refresh_move_headers"));
    }

    /** Opens (or comes back to) the Me tab, which starts MoveService, and waits for its run, which begins 3 s later. */
    private void showMeTab() throws InterruptedException {
        // Cleared first, so that a broadcast left over from an earlier run cannot end this wait.
        refreshed = false;
        if (main == null) {
            // JUnit makes a new test instance for each test, so main is null on the first call of
            // each test. Later calls in the same test pause and resume the activity to start
            // another run.
            main = Robolectric.buildActivity(MainActivity.class).setup();
        } else {
            main.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Moves the looper's clock past the 3 s delay before the run begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The run's work finishes at its own pace, so the looper is idled until the broadcast has
        // set the flag.
        MainLooper.idleUntil("the end of the sync run", () -> refreshed);
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path + USER).openConnection();
        connection.setRequestMethod(method);
        // Only a POST carries a body; a GET passes null and writes nothing.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws on an error status when the response is read, so a failing
        // server call fails the test here.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String time(DateTime time) {
        // A local time with milliseconds and no offset, e.g. 09:00 is written as "T09:00:00.000".
        return time.toString("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /** A move from the watch with SERIAL: two track points and two heart-rate samples a minute apart. */
    private static Move watchMove(DateTime start, String notes) {
        MoveHeader header = new MoveHeader();
        header.LocalStartTime = start;
        header.ActivityID = 6;
        // 1800 s is 30 minutes, even though the track spans only one minute.
        header.Duration = 1800.0;
        header.DeviceSerialNumber = SERIAL;
        header.Notes = notes;
        MoveTrack track = new MoveTrack();
        MoveSamples samples = new MoveSamples();
        // i = 0 gives latitude 60.170 and heart rate 120 at the start; i = 1 gives 60.171 and 130
        // one minute later. These are the values the download test checks.
        for (int i = 0; i < 2; i++) {
            MoveTrackPoint point = new MoveTrackPoint();
            point.LocalTime = start.plusMinutes(i);
            point.Latitude = 60.17 + i * 0.001;
            point.Longitude = 24.94;
            track.addTrackPoint(point);
            MoveSampleSet sample = new MoveSampleSet();
            sample.LocalTime = start.plusMinutes(i);
            sample.HeartRate = 120 + i * 10;
            samples.addSample(sample);
        }
        Move move = new Move();
        move.setHeader(header);
        move.setTrack(track);
        move.setSamples(samples);
        return move;
    }

    /** Posts the move as another of the user's devices would, and returns its id on the server. */
    private static int postToServer(Move move, String marks) throws Exception {
        // The compressed forms are what the request body carries, so both are compressed before
        // they are read below.
        move.getTrack().compressTrackPoints();
        move.getSamples().compressSamples();
        JSONObject body = new JSONObject()
                .put("LocalStartTime", time(move.getHeader().LocalStartTime))
                .put("ActivityID", move.getHeader().ActivityID)
                .put("Duration", move.getHeader().Duration)
                .put("DeviceSerialNumber", move.getHeader().DeviceSerialNumber)
                .put("Notes", move.getHeader().Notes)
                .put("Track", new JSONObject().put("CompressedTrackPoints", move.getTrack().getCompressedTrackPoints()))
                .put("Samples", new JSONObject().put("CompressedSampleSets", move.getSamples().getCompressedSampleSets()))
                .put("Marks", new JSONArray(marks));
        // The server answers with the created move, and its MoveID is the remote id the tests look
        // up locally.
        return new JSONObject(call("POST", "/moves/private", body.toString())).getInt("MoveID");
    }

    private static JSONArray serverMoves() throws Exception {
        return new JSONArray(call("GET", "/moves/private", null));
    }

    @Test
    public void aMoveMadeOnTheServerComesDownWithItsTrackSamplesAndMarks() throws Exception {
        // A fixed hour a few days back keeps the move in the past.
        DateTime start = DateTime.now().minusDays(3).withTimeAtStartOfDay().plusHours(9);
        // A single mark, one minute after the start, with its own notes.
        int moveId = postToServer(watchMove(start, "Wreck dive"),
                "[{\"LocalTime\":\"" + time(start.plusMinutes(1)) + "\",\"Notes\":\"Bottom\"}]");

        showMeTab();

        MoveHeader header = app.moveStorage.getHeaderByRemoteId(moveId);
        assertEquals("Wreck dive", header.Notes);
        assertEquals("Bottom", header.Marks.get(0).Notes);
        MoveStorage.MoveRecord record = app.moveStorage.getRecord(header.getId());
        assertEquals(2, record.getTrack().getTrackPoints().size());
        // The second track point is the one watchMove placed at 60.17 + 0.001.
        assertEquals(60.171, record.getTrack().getTrackPoints().get(1).Latitude, 1e-9);
        assertEquals(Integer.valueOf(130), record.getSamples().getSampleSets().get(1).HeartRate);
        // A move that came down is not queued to go back up.
        assertTrue(app.moveStorage.getChangedMoves().isEmpty());
        // The Me tab's list shows the downloaded move, which shows that the refresh reached the
        // screen.
        assertEquals(1, ((ListView) main.get().findViewById(R.id.moves_list)).getAdapter().getCount());
    }

    @Test
    public void aMoveSavedHereGoesUpWithItsTrackAndGetsTheServersId() throws Exception {
        // The newline and tab in the notes check that they survive the upload unchanged.
        Move move = watchMove(DateTime.now().minusDays(1).withTimeAtStartOfDay().plusHours(7), "Pool session\n\t4 x 400 m");
        // saveDirty puts the move among the changed moves, which the run uploads.
        app.moveStorage.saveDirty(move);

        showMeTab();

        JSONArray moves = serverMoves();
        assertEquals(1, moves.length());
        assertEquals("Pool session\n\t4 x 400 m", moves.getJSONObject(0).getString("Notes"));
        int moveId = moves.getJSONObject(0).getInt("MoveID");
        MoveTrack track = new MoveTrack();
        // The track is fetched from its own endpoint and decoded with setCompressedTrackPoints.
        track.setCompressedTrackPoints(new JSONObject(call("GET", "/moves/private/" + moveId + "/track", null))
                .getString("CompressedTrackPoints"));
        assertEquals(2, track.getTrackPoints().size());
        // The header sync of the same run brings the server's copy, and so its id, back here.
        assertTrue(app.moveStorage.getChangedMoves().isEmpty());
        // idFor finds the local id from the header, and the stored copy now carries the server's
        // MoveID.
        assertEquals(Integer.valueOf(moveId), app.moveStorage.getHeader(app.moveStorage.idFor(move.getHeader())).MoveID);
    }

    @Test
    public void aMoveDeletedHereIsDeletedOnTheServer() throws Exception {
        int moveId = postToServer(watchMove(DateTime.now().minusDays(4).withTimeAtStartOfDay().plusHours(8), "Logged twice"), "[]");
        // The first run brings the posted move down, so that it exists here to be deleted.
        showMeTab();

        app.moveStorage.deleteHeader(app.moveStorage.getHeaderByRemoteId(moveId));
        // A second run, started by pausing and resuming the activity, carries the deletion to the
        // server.
        showMeTab();

        assertEquals(0, serverMoves().length());
        assertNull(app.moveStorage.getHeaderByRemoteId(moveId));
    }

    @Test
    public void aWatchSeenHereIsRegisteredWithTheServer() throws Exception {
        // The watch is saved to the session only; the run is what sends it to the server.
        app.appSession.save(new Device(SERIAL, "Ambit3 Peak", "2.4.1"));

        showMeTab();

        JSONObject device = new JSONObject(call("GET", "/members/private/devices/" + SERIAL, null));
        assertEquals("Ambit3 Peak", device.getString("DeviceName"));
        assertEquals("2.4.1", device.getString("FirmwareVersion"));
    }

    /** The watch's move reached the server another way first: the server's copy, edited since, is taken. */
    @Test
    public void aDuplicateOfANewerServerMoveTakesTheServersCopy() throws Exception {
        DateTime start = DateTime.now().minusDays(2).withTimeAtStartOfDay().plusHours(18);
        int moveId = postToServer(watchMove(start, "Edited on the web"), "[]");
        // The same start and serial make the two copies duplicates. Unlike in the next test, the
        // local copy is given no LastModifiedDate.
        app.moveStorage.saveDirty(watchMove(start, "From the watch"));

        showMeTab();

        MoveHeader here = app.moveStorage.getHeaderByRemoteId(moveId);
        assertEquals("Edited on the web", here.Notes);
        // The local duplicate is dropped from the pending changes instead of being uploaded.
        assertTrue(app.moveStorage.getChangedMoves().isEmpty());
        JSONArray moves = serverMoves();
        assertEquals(1, moves.length());
        assertEquals("Edited on the web", moves.getJSONObject(0).getString("Notes"));
    }

    /** The copy here was edited after the server's version it came from: it is put over the server's. */
    @Test
    public void aDuplicateEditedHereSinceTheServersCopyIsPutOverIt() throws Exception {
        DateTime start = DateTime.now().minusDays(2).withTimeAtStartOfDay().plusHours(6);
        int moveId = postToServer(watchMove(start, "Shore dive"), "[]");
        Move edited = watchMove(start, "Shore dive, 40 min at 12 m");
        // The server's LastModifiedDate is copied onto the local edit, so that the edit counts as
        // made on top of the server's current version.
        edited.getHeader().LastModifiedDate = DateTime.parse(
                new JSONObject(call("GET", "/moves/private/" + moveId, null)).getString("LastModifiedDate"));
        app.moveStorage.saveDirty(edited);

        showMeTab();

        JSONArray moves = serverMoves();
        assertEquals(1, moves.length());
        assertEquals("Shore dive, 40 min at 12 m", moves.getJSONObject(0).getString("Notes"));
        assertEquals("Shore dive, 40 min at 12 m", app.moveStorage.getHeaderByRemoteId(moveId).Notes);
        assertTrue(app.moveStorage.getChangedMoves().isEmpty());
    }

    @Test
    public void aPhotoAddedToANewMoveGoesUpOnceTheMoveIsOnTheServer() throws Exception {
        Move move = watchMove(DateTime.now().minusDays(1).withTimeAtStartOfDay().plusHours(12), "Reef");
        StorageId moveHere = app.moveStorage.saveDirty(move);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reef.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 64 by 48 image, written as a JPEG at quality 90, to serve as the photo file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo is tied to the move's local id, 20 minutes into the move, at latitude 27.9 and
        // longitude 34.3.
        app.mediaStorage.addMedia(photo.getPath(), moveHere, move.getHeader().LocalStartTime.plusMinutes(20), 27.9, 34.3);

        showMeTab();

        // The MoveID exists only once the move is uploaded; the photo is then found under it.
        int moveId = app.moveStorage.getHeader(moveHere).MoveID;
        JSONArray media = new JSONArray(call("GET", "/moves/private/" + moveId + "/mediaresources", null));
        assertEquals(1, media.length());
        assertEquals(27.9, media.getJSONObject(0).getDouble("Latitude"), 1e-9);
        // Media storage is empty once the photo has gone up.
        assertTrue(app.mediaStorage.getAllMedia().isEmpty());
    }

    @Test
    public void aMoveThatCannotBeUploadedStaysPendingUntilTheServerAnswers() throws Exception {
        app.moveStorage.saveDirty(watchMove(DateTime.now().minusHours(5), "Night swim"));
        // With the server stopped, the upload in the next run cannot succeed.
        backend.stop();

        showMeTab();

        // The failed upload leaves the move queued, and the run still ends with the broadcast that
        // showMeTab waits for.
        assertEquals(1, app.moveStorage.getChangedMoves().size());
        // Restarting on the same port keeps the URL the app already uses.
        backend = LocalBackend.start(port, ACCOUNTS);

        showMeTab();

        assertTrue(app.moveStorage.getChangedMoves().isEmpty());
        assertEquals("Night swim", serverMoves().getJSONObject(0).getString("Notes"));
    }
}
