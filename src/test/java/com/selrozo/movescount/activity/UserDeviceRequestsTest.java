/*
 * Exercises the user-device calls of the injected REST service through the request manager,
 * against a class-wide local backend. Before each test, credentials set on the injected store sign
 * the calls in. One test walks a device through registration, a repeated registration, a read, a
 * put of sport modes and a rule, the settings change status and the displayed rules. The other
 * asks for a serial the backend lacks. await and awaitFailure turn the promises into values by
 * idling the main looper until a callback has run.
 */
package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.UserDevice;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;
import com.selrozo.movescount.model.UserDeviceSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jdeferred.Promise;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The watch's record on the backend, as the sport-mode editor and the device poster use it: the
 * device is registered once, its sport modes are put back, and the backend then reports the sport
 * modes as changed and hands out the rules they display.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDeviceRequestsTest {

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    private LoginActivity screen;

    /**
     * The injector fills the screen's fields without any lifecycle, and the credentials then make
     * each service call signed in.
     */
    @Before
    public void signIn() {
        screen = new LoginActivity();
        InjectionHolder.INSTANCE.injector.inject(screen);
        screen.credentialStore.setCredentials(
                new CredentialStore.Credentials("5d010a704514812c037a04e9e731c32b", "runner@example.com"));
    }

    /**
     * Waits for either outcome. A failure is rethrown as an AssertionError carrying the
     * NetworkError text, so a refused call stops the test at the call that failed.
     */
    private static <T> Response<T> await(Promise<Response<T>, NetworkError, Void> promise) throws Exception {
        AtomicReference<Response<T>> done = new AtomicReference<>();
        AtomicReference<NetworkError> failed = new AtomicReference<>();
        promise.done(done::set).fail(failed::set);
        MainLooper.idleUntil("the answer", () -> done.get() != null || failed.get() != null);
        if (failed.get() != null) {
            throw new AssertionError(failed.get().toString());
        }
        return done.get();
    }

    /**
     * Only the fail path ends this wait; it is for calls that are expected to be refused.
     */
    private static NetworkError awaitFailure(Promise<?, NetworkError, ?> promise) throws Exception {
        AtomicReference<NetworkError> failed = new AtomicReference<>();
        promise.fail(failed::set);
        MainLooper.idleUntil("the refusal", () -> failed.get() != null);
        return failed.get();
    }

    @Test
    public void sportModesPutBackAreReportedAsChangedWithTheirRules() throws Exception {
        UserDevice watch = new UserDevice();
        watch.SerialNumber = "AMB3-0042";
        watch.DeviceName = "Ambit3 Peak";
        // The first registration must succeed; a failure here throws from await.
        await(screen.manager.request(screen.movescountService.postUserDevice(watch)));
        // A second registration is a conflict, which the device poster takes as "already known".
        assertEquals(409, awaitFailure(screen.manager.request(screen.movescountService.postUserDevice(watch))).statusCode);

        // The device is read back from the server before editing, so the put starts from the
        // stored record.
        UserDevice device = await(screen.manager.request(screen.movescountService.getUserDevice("AMB3-0042", true))).body();
        assertEquals("Ambit3 Peak", device.DeviceName);
        UserDeviceCustomMode trail = new UserDeviceCustomMode();
        trail.CustomModeID = 7;
        trail.Name = "Trail";
        trail.ActivityID = 3;
        device.Settings = new UserDeviceSettings();
        // A mutable list holding the one mode, with ID 7.
        device.Settings.CustomModes = new ArrayList<>(Arrays.asList(trail));
        device.Settings.RuleIDs = Arrays.asList(3101);
        // The put answers with the stored record, in which the mode is looked up by its ID.
        UserDevice stored = await(screen.manager.request(screen.movescountService.putUserDevice("AMB3-0042", device))).body();
        assertEquals("Trail", stored.Settings.getCustomMode(7).Name);

        String status;
        // The body is read as raw text, and the try block closes it once read.
        try (ResponseBody body = await(screen.manager.request(screen.movescountService.getUserDeviceSettings("AMB3-0042"))).body()) {
            status = body.string();
        }
        // After the put, CustomModesAndGroupsChanged no longer carries the value 1451606400, while
        // SettingsChanged still does.
        assertFalse(status, status.contains("\"CustomModesAndGroupsChanged\":1451606400"));
        assertTrue(status, status.contains("\"SettingsChanged\":1451606400"));

        // The rule ID put with the settings comes back as the one displayed rule, with type
        // generic.
        List<UserDeviceDisplayedRule> rules = await(screen.manager.request(screen.movescountService.getDisplayedRules())).body();
        assertEquals(1, rules.size());
        assertEquals(Integer.valueOf(3101), rules.get(0).RuleID);
        assertEquals("generic", rules.get(0).Type);
    }

    @Test
    public void anUnknownWatchIsNotFound() throws Exception {
        // A serial that was never registered gets 404 on the fail path.
        assertEquals(404, awaitFailure(screen.manager.request(screen.movescountService.getUserDevice("NO-SUCH-WATCH", false))).statusCode);
    }
}
