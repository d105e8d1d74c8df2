package com.selrozo.movescount.manualmove.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.mainview.activity.MoveDetailsActivity;
import com.selrozo.movescount.manualmove.activity.ManualMoveActivity;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.storage.util.StorageId;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A move added by hand, from the activity's pick to the saved move that opens in its details. */
@RunWith(RobolectricTestRunner.class)
public class ManualMoveDetailsFragmentTest {

    /** Now, on the user's clock. */
    private static final DateTime NOW = new DateTime(2017, 6, 14, 10, 0);

    private Device device;
    private ManualMoveDetailsFragment details;

    @Before
    public void pickCycling() {
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        device = new Device();
        device.start(new Intent(RuntimeEnvironment.getApplication(), ManualMoveActivity.class));
        // The user's activities come first, by name; the first two of the default ones have none.
        device.play("tap:all_activities_viewpager#2; tap:button_next", false);
        details = (ManualMoveDetailsFragment) ((ManualMoveActivity) device.top())
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @After
    public void restoreTheClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private MoveHeader saved() {
        StorageId id = new StorageId(device.top().getIntent().getStringExtra("localId"));
        return details.moveStorage.getHeader(id);
    }

    @Test
    public void aCompleteMoveIsSavedForUploadAndOpensInItsDetails() {
        device.play("tap:input_distance; type:=5000; tap:OK; tap:input_average_hr; type:=142; tap:OK; tap:button_finish", false);

        assertTrue(device.top() instanceof MoveDetailsActivity);
        MoveHeader move = saved();
        assertEquals(Integer.valueOf(4), move.ActivityID);
        assertEquals(NOW.minusHours(1), move.LocalStartTime);
        assertEquals(3600.0, move.Duration, 0);
        assertEquals(Integer.valueOf(5000), move.Distance);
        assertEquals(Integer.valueOf(142), move.AvgHR);
        assertEquals(move.getId(), details.moveStorage.getChangedMoves().get(0).getId());
    }

    /** The user keys in a distance with a decimal part; the point is kept and the saved move holds it, to the meter. */
    @Test
    public void aDistanceWithADecimalPartIsSaved() {
        device.play("tap:input_distance", false);
        // The keyboard commits the text into the dialog's field (the type: step would set it past the field's key filter).
        EditText field = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        field.onCreateInputConnection(new EditorInfo()).commitText("5000.6", 1);
        device.play("tap:OK; tap:button_finish", false);

        assertEquals(Integer.valueOf(5001), saved().Distance);
    }

    @Test
    public void aStartInTheFutureIsMovedBackSoTheMoveEndsNow() {
        device.play("tap:input_time", false);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(11, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.play("tap:button_finish", false);

        assertEquals(NOW.minusHours(1), saved().LocalStartTime);
    }
}
