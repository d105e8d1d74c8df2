package com.selrozo.movescount.mainview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.movescount.activity.LoginActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.SignInPage;
import com.selrozo.movescount.mainview.fragment.WatchGuideFragment;
import com.selrozo.movescount.mainview.fragment.TrainerWatchStatusFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch screen from the Me menu, with the stand-in watch (stubs/native/komposti.c) in the
 * phone's Bluetooth range: it is found, paired and connected, and its status page tells what the
 * watch's state holds.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {

    @After
    public void switchesOff() {
        // Without this, a test's Bluetooth switch would carry into the next test in the same JVM.
        System.clearProperty("app.bluetooth");
        System.clearProperty("app.notificationAccess");
    }

    /** Signs the user in on the app's sign-in screen, the host playing the browser. */
    public static void signIn() throws IOException {
        // The sign-in screen's WebView has only recorded its load. The shadow's last loaded URL is
        // the page that SignInPage fetches and posts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView page = (WebView) login.findViewById(R.id.webView);
        // The redirect target goes to the client the way a WebView hands over a navigation, which
        // completes the sign-in.
        page.getWebViewClient().shouldOverrideUrlLoading(page,
                SignInPage.submit(shadowOf(page).getLastLoadedUrl(), "runner@example.com", "trail-2017"));
    }

    public static Device phone(String bluetooth) {
        // The tests pass "on" or "off" here, while notification access is always set on.
        System.setProperty("app.bluetooth", bluetooth);
        System.setProperty("app.notificationAccess", "on");
        return new Device();
    }

    static Activity openWatchScreen(Device device) {
        return device.start(new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets a property of the stand-in watch's state. */
    public static void setWatch(String key, String value) throws IOException {
        File state = new File(System.getProperty("watch.state"), "watch.properties");
        String held = new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8);
        try (FileWriter out = new FileWriter(state)) {
            // With (?m), ^ and $ match at each line, so the whole line for the key is replaced.
            // For example, setWatch("serial", "1712004321") rewrites "serial=…" to that value. A
            // key that is not already in the file is not added.
            out.write(held.replaceAll("(?m)^" + key + "=.*$", key + "=" + value));
        }
    }

    @Test
    public void theStandInWatchIsFoundPairedAndShowsItsSerialAndFirmware() throws IOException {
        setWatch("firmware", "2.5.3");
        setWatch("serial", "1712004321");
        signIn();
        Device device = phone("on");
        Activity screen = openWatchScreen(device);
        // Two seconds of device time let the once-a-second advertisement reach the screen's
        // running scan.
        device.play("wait:2", false);

        ListView found = (ListView) screen.findViewById(R.id.listview_scanned_watches);
        // Exactly one watch is in range, so the list holds one entry.
        assertEquals(1, found.getAdapter().getCount());
        // The advertised name is the model followed by the serial, but the list shows the two in
        // separate views.
        assertEquals("Ambit3", text(screen, R.id.scanned_watch_name));
        assertEquals("1712004321", text(screen, R.id.scanned_watch_serial));

        // Five seconds cover pairing and connecting before the details page opens.
        device.play("tap:pair_watch_button; wait:5; tap:button_details", false);
        assertEquals(screen.getString(R.string.watch_connected), text(screen, R.id.text_watch_status));
        // endsWith allows text before the serial and firmware line. The full text is the failure
        // message.
        assertTrue(text(screen, R.id.text_watch_status2), text(screen, R.id.text_watch_status2)
                .endsWith(screen.getString(R.string.watch_fragment_serial_number_software_version_text, "1712004321", "2.5.3")));
    }

    @Test
    public void anNgTrainerIsConnectedOverSdsAndShowsTheTrainerPage() throws IOException {
        setWatch("model", "Spartan Trainer");
        signIn();
        Device device = phone("on");
        WatchActivity screen = (WatchActivity) openWatchScreen(device);
        // The longer wait gives the NG watch time to scan, pair and set up its link.
        device.play("wait:2; tap:pair_watch_button; wait:10", false);

        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TrainerWatchStatusFragment);
        assertEquals(screen.getString(R.string.watch_connected), text(screen, R.id.text_watch_status));
        // The phone's internet gateway handed the watch the user's credentials over SDS.
        File credentials = new File(System.getProperty("watch.state"), "sds/InetGw/Credentials");
        // The credentials arrive as a file in the watch's state folder under sds/InetGw.
        assertTrue(new String(Files.readAllBytes(credentials.toPath()), StandardCharsets.UTF_8).contains("runner@example.com"));
    }

    @Test
    public void withBluetoothOffTheScreenAsksToTurnItOnAndThenFindsTheWatch() throws IOException {
        signIn();
        Device device = phone("off");
        Activity screen = openWatchScreen(device);
        device.settle();

        // With Bluetooth off, both status lines carry the not-enabled texts instead of a scan.
        assertEquals(screen.getString(R.string.ambit_bluetooth_not_enabled), text(screen, R.id.text_watch_status));
        assertEquals(screen.getString(R.string.ambit_bluetooth_not_enabled_2), text(screen, R.id.text_watch_status2));

        // Tapping the picture asks the system to turn Bluetooth on; then the watch is found.
        device.play("tap:image_watch_status; wait:4", false);
        // The watch's name appearing shows that Bluetooth came on and a scan found the watch
        // within the four-second wait.
        assertEquals("Ambit3", text(screen, R.id.scanned_watch_name));
    }

    @Test
    public void aSignedOutUserSeesTheGuide() {
        Device device = phone("on");
        WatchActivity screen = (WatchActivity) openWatchScreen(device);

        // This test never signs in, so the screen shows the guide fragment instead of a scan.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WatchGuideFragment);
    }
}
