package com.selrozo.movescount.recordmove.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selrozo.movescount.activity.CustomCameraActivity;
import com.selrozo.movescount.activity.PreviewActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.mainview.activity.MoveDetailsActivity;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.recordmove.fragment.RecordMoveFragment;
import com.selrozo.movescount.service.TrackingService;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.util.StorageId;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Period;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Recording a move with the phone: its GPS fixes and the heart-rate belt in range (the host's
 * BeltRadio, with the device library's stand-in) go into the move that stopping saves and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordMoveActivityTest {

    /** Standing at the start while the recording is set up, then three fixes, each about 55 m further north. */
    private static final String TRACK = repeat("60.1700,24.9400;", 12) + "60.1705,24.9400;60.1710,24.9400;60.1715,24.9400";

    private Device device;

    private static String repeat(String text, int times) {
        StringBuilder repeated = new StringBuilder();
        for (int i = 0; i < times; i++) {
            repeated.append(text);
        }
        return repeated.toString();
    }

    @After
    public void switchesOff() {
        DateTimeUtils.setCurrentMillisSystem();
        for (String name : new String[] {"app.bluetooth", "app.permissions", "app.location", "app.heartRate"}) {
            System.clearProperty(name);
        }
    }

    private void phone(String location, String heartRate) {
        System.setProperty("app.bluetooth", "on");
        System.setProperty("app.permissions", "all");
        System.setProperty("app.location", location);
        System.setProperty("app.heartRate", heartRate);
        device = new Device();
    }

    private void openRecording() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), RecordMoveActivity.class));
    }

    private static SettingsStore settings() {
        return InjectionHolder.INSTANCE.injector.getStorage();
    }

    private String text(int id) {
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    /** The texts of the views so named, in the order they show. */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    @Test
    public void aRecordingSavesTheDistanceDurationAndHeartRateOfItsInputAndShowsTheMove() {
        // The app's clock follows the device's, so the duration is the device time that passed.
        final long base = DateTime.now().getMillis();
        DateTimeUtils.setCurrentMillisProvider(() -> base + SystemClock.uptimeMillis());
        phone(TRACK, "120,150");
        settings().setHrBeltName("Selrozo Smart Sensor");
        settings().setHrBeltAddress("0C:8C:DC:2A:51:07");
        openRecording();
        RecordMoveActivity recording = (RecordMoveActivity) device.top();
        device.play("wait:2; tap:verticalviewpager#2; tap:button_next; tap:button_start; wait:12; "
                + "tap:right_measurement_container; tap:Avg Speed; wait:3", false);
        // The average speed shown is the distance over the whole seconds since the start, as its
        // last tick, less than a second ago, counted them: 167 m over 17 s is 35.36 km/h, not 32.4.
        RecordMoveFragment fragment = (RecordMoveFragment) recording.getFragmentManager().findFragmentByTag("RecordMoveFragment");
        int seconds = new Period(fragment.startTime, DateTime.now()).toStandardSeconds().getSeconds();
        float distance = recording.trackingService.currentSamples.Distance;
        float speed = Float.parseFloat(text(R.id.record_measurement_2).replace(',', '.'));
        assertTrue(speed + " km/h", Math.abs(speed - distance / seconds * 3.6f) < 0.01f
                || Math.abs(speed - distance / (seconds - 1) * 3.6f) < 0.01f);
        device.play("tap:button_pause", false);
        DateTime stopped = DateTime.now();
        device.play("tap:button_finish", false);

        assertTrue(device.top() instanceof MoveDetailsActivity);
        StorageId id = new StorageId(device.top().getIntent().getStringExtra("localId"));
        MoveHeader move = recording.moveHeaderStorage.getHeader(id);
        Location start = fix(60.17, 24.94);
        float walked = start.distanceTo(fix(60.1705, 24.94)) + fix(60.1705, 24.94).distanceTo(fix(60.171, 24.94))
                + fix(60.171, 24.94).distanceTo(fix(60.1715, 24.94));
        assertEquals(Integer.valueOf(Math.round(walked)), move.Distance);
        assertEquals(new Period(move.LocalStartTime, stopped).toStandardSeconds().getSeconds(), move.Duration, 1);
        assertTrue(move.Duration >= 10);
        // The belt averages the beats' intervals: 500 and 400 ms, so 450 ms, 133 beats a minute.
        assertEquals(Integer.valueOf(133), move.AvgHR);
        assertEquals(Integer.valueOf(150), move.PeakHR);
        assertEquals(Integer.valueOf(120), move.MinHR);
        assertFalse(recording.moveHeaderStorage.getRecord(id).getSamples().getSampleSets().isEmpty());
        assertEquals(Arrays.asList(String.valueOf(Math.round(walked)), "133"), texts(device.top().getWindow().getDecorView(), R.id.move_details_item_value));
    }

    @Test
    public void withLocationOffTheRecordingAsksToTurnItOn() {
        phone("off", "");
        openRecording();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_location_settings),
                shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void aBeltFoundByTheScanIsPairedAndItsReadingsReachTheRecordingScreen() {
        phone(TRACK, "96,96,96,96,96,96,96,96,96,96,96,96");
        openRecording();
        device.play("tap:image_hrbelt_status_in_move; tap:Pair a belt; tap:instructionsPager#4; wait:2; tap:search_hr_belt_listview#0",
                false);
        assertEquals("Selrozo Smart Sensor", settings().getHrBeltName());
        assertEquals("0C:8C:DC:2A:51:07", settings().getHrBeltAddress());

        device.play("back; wait:2; tap:verticalviewpager#2; tap:button_next; wait:5; tap:right_measurement_container; "
                + "tap:Average heart rate; wait:1", false);
        assertEquals("96", text(R.id.record_measurement_2));
        assertEquals("bpm", text(R.id.record_measurement_2_unit));
    }

    /** Starts recording a walk on the track and lets four seconds of it pass. */
    private RecordMoveActivity startWalk() {
        phone(TRACK, "");
        openRecording();
        device.play("wait:2; tap:verticalviewpager#2; tap:button_next; tap:button_start; wait:4", false);
        return (RecordMoveActivity) device.top();
    }

    /** Starts a recording and opens its camera, with its metric page turned to the first metric. */
    private void openCameraWhileRecording() {
        RecordMoveActivity recording = startWalk();
        // What the recording's camera page does when tapped.
        recording.onCameraPreviewClicked();
        device.follow();
        device.play("tap:pager_camera#1", false);
    }

    @Test
    public void aPhotoTakenWhileRecordingIsOfferedAndKeptAsTheMovesHeader() {
        openCameraWhileRecording();
        CustomCameraActivity camera = (CustomCameraActivity) device.top();
        device.play("tap:Take photo; wait:1; tap:Photos", false);
        assertTrue(device.top() instanceof PreviewActivity);
        device.play("back; tap:Done", false);
        List<String> photos = shadowOf(camera).getResultIntent().getStringArrayListExtra("photoPaths");
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0)).isFile());

        device.play("tap:button_pause; tap:button_finish", false);
        assertEquals(1, ((GridView) device.top().findViewById(R.id.add_photos_gridview)).getAdapter().getCount());

        // Picked and kept with ✓: the move's details show it as their header and in the move's photos.
        device.play("tap:add_photos_gridview#0; menu:home", false);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.move_details_image_photo).getVisibility());
        assertEquals(1, ((GridView) device.top().findViewById(R.id.move_images_gridview)).getAdapter().getCount());
    }

    @Test
    public void photosTakenBeforeTheCameraIsTurnedAreKept() {
        openCameraWhileRecording();
        device.play("tap:Take photo; wait:1", false);
        device.rotate();
        CustomCameraActivity camera = (CustomCameraActivity) device.top();
        device.play("tap:Take photo; wait:1; tap:Done", false);
        assertEquals(2, shadowOf(camera).getResultIntent().getStringArrayListExtra("photoPaths").size());
    }

    /**
     * While a ride records, the user taps its notification, picks cycling again on the recording
     * screen that opens and, before pressing start there, taps its camera page: the camera opens
     * with the ride's metrics, average speed among them.
     */
    @Test
    public void theCameraOpenedBeforeStartWhileARideRecordsShowsItsAverageSpeed() throws Exception {
        // The app's clock follows the device's: the camera's first update comes before a second has passed.
        final long base = DateTime.now().getMillis();
        DateTimeUtils.setCurrentMillisProvider(() -> base + SystemClock.uptimeMillis());
        startWalk();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        device.follow();
        RecordMoveActivity again = (RecordMoveActivity) device.top();
        device.play("wait:2; tap:verticalviewpager#2; tap:button_next", false);
        again.onCameraPreviewClicked();
        device.follow();
        assertTrue(device.top() instanceof CustomCameraActivity);
        assertTrue(texts(device.top().getWindow().getDecorView(), R.id.overlay_pager_title).contains("Avg Speed"));
    }

    @Test
    public void aCountdownLeftByLockingThePhoneGoesOnToTheRecording() {
        phone(TRACK, "");
        openRecording();
        device.play("wait:2; tap:verticalviewpager#2; tap:button_next; tap:button_start", false);
        device.lockAndUnlock();
        device.play("wait:5", false);
        assertTrue(((RecordMoveActivity) device.top()).trackingService.activeMove.recording);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.button_pause).getVisibility());
    }

    @Test
    public void aRecordingGoesOnWhenThePhoneIsTurned() {
        TrackingService recording = startWalk().trackingService;

        device.rotate();
        assertSame(recording, ((RecordMoveActivity) device.top()).trackingService);
        assertTrue(recording.activeMove.recording);
    }
}
