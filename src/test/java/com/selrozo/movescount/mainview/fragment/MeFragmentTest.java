/*
 * Exercises the Me tab with moves saved straight into its own repository. Each test starts
 * MainActivity and takes the MeFragment's moveHeaderStore, then saves moves through save. It then
 * drives taps to check the move list, the move details screen, the training totals page and the
 * editing of notes, tags and feeling. save settles the device after each move so the tab has
 * caught up before it is read. Start times are days before TODAY plus hours, so the expected date
 * labels and totals can be computed in the assertions.
 */
package com.selrozo.movescount.mainview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.activity.FeelingSelectorActivity;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.mainview.activity.MainActivity;
import com.selrozo.movescount.mainview.activity.MoveDetailsActivity;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.MoveStorage;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.view.InsightElementView;
import com.selrozo.movescount.view.SelrozoViewPager;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Me tab's moves and the move details they open, played as the user does on the device: the
 * list, the summary of one move, and its notes, tags and feeling edited.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Midnight of the day the class loads; moves are placed whole days before it plus some hours,
     * so each falls on a known date.
     */
    private static final DateTime TODAY = DateTime.now().withTimeAtStartOfDay();

    private Device device;
    private MeFragment meTab;
    private MoveRepository moves;

    @Before
    public void openTheMeTab() {
        device = new Device();
        MainActivity main = (MainActivity) device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        meTab = (MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Using the fragment's own repository means the moves saved here are the ones its list
        // shows.
        moves = meTab.moveHeaderStore;
    }

    /**
     * A move of the activity, as the server hands it down (nothing to upload), with a heart rate
     * sample a minute for its first five minutes.
     */
    private StorageId save(DateTime start, int activityId, double seconds, int meters, int heartRate) {
        MoveHeader header = new MoveHeader();
        header.LocalStartTime = start;
        header.ActivityID = activityId;
        header.Duration = seconds;
        header.Distance = meters;
        header.AvgHR = heartRate;
        MoveSamples samples = new MoveSamples();
        for (int i = 0; i < 5; i++) {
            MoveSampleSet sample = new MoveSampleSet();
            sample.LocalTime = start.plusMinutes(i);
            // Heart rates rise by 5 a minute from heartRate - 10: with 150 they are 140, 145, 150,
            // 155, 160, whose mean is heartRate again.
            sample.HeartRate = heartRate - 10 + 5 * i;
            samples.addSample(sample);
        }
        Move move = new Move();
        move.setHeader(header);
        move.setSamples(samples);
        StorageId id = moves.saveStored(move);
        // Lets the tab refresh after the save before the caller reads it.
        device.settle();
        return id;
    }

    private String text(int id) {
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMovesNewestFirstAndOpensOneInItsDetails() {
        // Saved out of date order, three, one and two days back, so the list has to sort by start
        // time, newest first.
        save(TODAY.minusDays(3).plusHours(9), 8, 7200.0, 9000, 120);
        StorageId newest = save(TODAY.minusDays(1).plusHours(18), 3, 1800.0, 6000, 150);
        save(TODAY.minusDays(2).plusHours(7), 4, 3600.0, 30000, 130);

        ListView list = (ListView) device.top().findViewById(R.id.moves_list);
        assertEquals(3, list.getAdapter().getCount());
        String[] days = new String[3];
        for (int i = 0; i < 3; i++) {
            days[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.date)).getText().toString();
        }
        // Date labels use the pattern EEE dd/MM, a short weekday name then day and month.
        assertEquals(TODAY.minusDays(1).toString("EEE dd/MM"), days[0]);
        assertEquals(TODAY.minusDays(2).toString("EEE dd/MM"), days[1]);
        assertEquals(TODAY.minusDays(3).toString("EEE dd/MM"), days[2]);

        device.play("tap:moves_list#0", false);

        Activity details = device.top();
        assertTrue(details instanceof MoveDetailsActivity);
        // The details screen receives the repository's id of the move, as a string in the localId
        // extra.
        assertEquals(newest.toString(), details.getIntent().getStringExtra("localId"));
    }

    @Test
    public void aMoveOpensWithItsFormattedDurationDistanceAndHeartRate() {
        // 5025 s is 1 h 23 min 45 s, expected as 01:23′45 with unit h, and 12345 m is expected as
        // 12.35 km.
        save(TODAY.minusDays(1).plusHours(17), 3, 5025.0, 12345, 151);

        device.play("tap:moves_list#0", false);

        assertEquals("01:23′45", text(R.id.move_details_main_item_value));
        assertEquals("h", text(R.id.move_details_main_item_unit));
        assertEquals("Distance 12.35 km Average heart rate 151 bpm", summaryGrid());
        SelrozoViewPager graphs = (SelrozoViewPager) device.top().findViewById(R.id.move_graphs);
        assertEquals(View.VISIBLE, graphs.getVisibility());
        assertEquals("Heart rate", graphs.getAdapter().getPageTitle(0));
    }

    @Test
    public void inImperialUnitsTheDistanceIsInMiles() {
        meTab.userSession.preferences.edit().putString("UNITS", "I").commit();
        save(TODAY.minusDays(1).plusHours(17), 3, 5025.0, 12345, 151);

        device.play("tap:moves_list#0", false);

        assertEquals("Distance 7.67 mi Average heart rate 151 bpm", summaryGrid());
    }

    /** The summary grid's titles, values and units, in order. */
    private String summaryGrid() {
        // For each cell in adapter order it appends the trimmed title, value and unit, each after
        // one space, then trims the ends; an empty part still adds a space.
        StringBuilder grid = new StringBuilder();
        GridView view = (GridView) device.top().findViewById(R.id.move_details_gridview);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View cell = view.getAdapter().getView(i, null, view);
            for (int id : new int[] {R.id.move_details_item_title, R.id.move_details_item_value, R.id.move_details_item_unit}) {
                grid.append(' ').append(((TextView) cell.findViewById(id)).getText().toString().trim());
            }
        }
        return grid.toString().trim();
    }

    /** The widget page on top of the Me tab is handed the last 30 days' totals, and what it makes of them comes back to the labels. */
    @Test
    public void theTrainingTotalsPageIsHandedTheLast30DaysTotals() {
        // Only the move one day back is within the last 30 days: 5400 s and 15000 m give 1:30 h
        // and 15.0 km, so the move 40 days back must be left out of both.
        save(TODAY.minusDays(1).plusHours(17), 3, 5400.0, 15000, 150);
        save(TODAY.minusDays(40).plusHours(17), 3, 3600.0, 10000, 140);
        // The page is found by its tag anywhere in the window's view tree, and the settle lets its
        // labels fill in after the saves.
        InsightElementView page = (InsightElementView) device.top().getWindow().getDecorView().findViewWithTag("TrainingTotals");
        device.settle();

        assertEquals("1:30 h", ((TextView) page.findViewById(R.id.duration_label)).getText().toString());
        assertEquals("15.0 km", ((TextView) page.findViewById(R.id.distance_label)).getText().toString());
    }

    @Test
    public void notesTagsAndFeelingAreSavedAndQueuedForUpload() {
        StorageId id = save(TODAY.minusDays(1).plusHours(17), 8, 7200.0, 9000, 120);
        MoveStorage.MoveRecord caught = moves.getRecord(id);
        // FishCount and a later modified date are set on the stored record before the screens
        // open, so the edits that follow must keep FishCount at 3 instead of overwriting the
        // header.
        caught.getHeader().FishCount = 3;
        caught.getHeader().LastModifiedDate = TODAY.minusDays(1).plusHours(20);
        moves.save(caught);
        device.play("tap:moves_list#0", false);
        // Draining the started services means the next one taken after the edits is the one the
        // edits started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // What the screens started so far.
        }

        // One script edits the description, adds the tag lake through the tag dialog and goes
        // back, then picks the very good feeling.
        device.play("tap:Description; type:text_about_move=Easy hike along the lake; tap:button_ok;"
                + " tap:Tags; tap:Add a tag; type:=lake; tap:OK; back;"
                + " tap:Feeling; tap:item_icon_very_good", false);

        MoveHeader saved = moves.getHeader(id);
        assertEquals("Easy hike along the lake", saved.Notes);
        assertEquals("lake", saved.Tags);
        assertEquals(FeelingSelectorActivity.Feeling.FEELING_VERY_GOOD.value, saved.Feeling.intValue());
        assertEquals(Integer.valueOf(3), saved.FishCount);
        assertEquals("Easy hike along the lake", text(R.id.move_description_text));
        // Exactly one move is marked as changed, and the first service started after the drain is
        // MoveService, which takes it up.
        assertEquals(1, moves.getChangedMoves().size());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MoveService.class.getName(), upload.getComponent().getClassName());
    }
}
