package com.selrozo.movescount.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selrozo.movescount.backend.LocalBackend;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.rest.BackendUrl;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MoveService keeps the user's moves in step with the backend: moves made elsewhere come down,
 * moves made here go up.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveServiceTest {

    private static final String USER = "?userkey=9a7e5c3b1d0f4a6c8e2b4d6f8a0c2e4b&email=diver%40example.com";

    private static LocalBackend backend;

    private MoveService service;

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

    @Before
    public void signIn() {
        service = Robolectric.buildService(MoveService.class).create().get();
        service.sessionController.setCredentials(
                new CredentialStore.Credentials("9a7e5c3b1d0f4a6c8e2b4d6f8a0c2e4b", "diver@example.com"));
    }

    /** Starts a run, which begins 3 s after the start command. */
    private void sync() {
        service.onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path + USER).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aMoveOnTheBackendComesDown() throws Exception {
        String start = DateTime.now().minusDays(3).withTimeAtStartOfDay().toString("yyyy-MM-dd'T'HH:mm:ss.SSS");
        int moveId = new JSONObject(call("POST", "/moves/private",
                "{\"LocalStartTime\":\"" + start + "\",\"ActivityID\":51,\"Duration\":2700.0,"
                        + "\"MaxDepth\":18.5,\"Notes\":\"Wreck dive\",\"Marks\":[]}")).getInt("MoveID");

        sync();

        MainLooper.idleUntil("the move", () -> service.moveStorage.getHeaderByRemoteId(moveId) != null);
        MoveHeader header = service.moveStorage.getHeaderByRemoteId(moveId);
        assertEquals("Wreck dive", header.Notes);
        assertEquals(18.5f, header.MaxDepth, 0.01f);
    }

    @Test
    public void aMoveMadeHereGoesUp() throws Exception {
        MoveHeader header = new MoveHeader();
        header.LocalStartTime = DateTime.now().minusDays(1).withTimeAtStartOfDay();
        header.ActivityID = 52;
        header.Duration = 1200.0;
        header.Notes = "Pool session";
        Move move = new Move();
        move.setHeader(header);
        service.moveStorage.saveDirty(move);

        sync();

        MainLooper.idleUntil("the upload", () -> {
            try {
                return call("GET", "/moves/private", null).contains("Pool session");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The next header sync brings the server's id back to the local move.
        MainLooper.idleUntil("the server's id", () -> service.moveStorage.getChangedMoves().isEmpty());
        assertTrue(call("GET", "/moves/private", null).contains("\"ActivityID\":52"));
    }
}
