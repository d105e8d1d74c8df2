/*
 * Runs YouTubeService under Robolectric against the class rule's backend. It checks that an upload
 * carrying a video token the server never issued ends in a failure notice and sends no link. A
 * small file is scanned so that the service gets a content Uri as its intent data. A local
 * receiver is registered before the start, and the main looper is idled until notification 1001
 * reports the failure.
 */
package com.selrozo.movescount.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouTubeServiceTest {

    /**
     * JUnit applies a class rule once around all the tests of the class, so every test here shares
     * one server.
     */
    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    /** The upload's notification: its title and text, or null. */
    private static String uploadNotice(Application app) {
        // Reads Robolectric's record of the notification posted under id 1001, which is null until
        // the service has posted one.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        // Joins title and text with ": " into one string, so a single assertEquals checks both.
        return notice == null ? null : notice.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + notice.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void anUploadWithATokenTheServerNeverGaveIsRefusedAndNoLinkIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File movie = new File(app.getFilesDir(), "movie.mp4");
        Files.write(movie.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
        final AtomicReference<Uri> scanned = new AtomicReference<>();
        MediaScannerConnection.scanFile(app, new String[] {movie.getPath()}, new String[] {"video/mp4"},
                (path, uri) -> scanned.set(uri));
        // The scan's callback comes later, and the service is started with scanned.get() as its
        // data, so the test waits here until the Uri is set.
        MainLooper.idleUntil("the media scanner", () -> scanned.get() != null);
        final List<String> links = new ArrayList<>();
        // Registered before the service starts, so no link broadcast can be missed; delivery goes
        // through the main looper that the test idles.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                links.add(intent.getStringExtra("com.selrozo.movescount.intent.action.MESSAGE_LINK"));
            }
        }, new IntentFilter("youtube_link_to_activity"));

        app.startService(new Intent(app, YouTubeService.class).setData(scanned.get())
                .putExtra("com.selrozo.movescount.activity.YouTubeService.token", "never-given")
                .putExtra("com.selrozo.movescount.activity.YouTubeService.moveid", "1")
                .putExtra("com.selrozo.movescount.activity.YouTubeService.header", ""));
        // String.valueOf turns a missing notification into "null", so the condition stays false
        // instead of throwing before the service has posted.
        MainLooper.idleUntil("the failed upload", () -> String.valueOf(uploadNotice(app)).startsWith("Movie upload failed"));

        assertEquals("Movie upload failed: The upload will be tried again in a minute.", uploadNotice(app));
        assertTrue(links.isEmpty());
        // The service waits a minute before each new try: the test ends its wait, and so the service.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // IntentService names its worker thread "IntentService[" plus the service name plus
            // "]", so this picks out only that thread among all the live ones.
            if (thread.getName().equals("IntentService[YouTubeService]")) {
                thread.interrupt();
            }
        }
    }
}
