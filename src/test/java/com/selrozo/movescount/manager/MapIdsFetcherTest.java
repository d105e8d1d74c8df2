/*
 * Opens the main screen against a local backend that runs for the whole class, switches to the Map
 * tab and opens the heatmap picker. It then waits until the picker's adapter has been filled and
 * checks how many heatmaps it lists and what its second entry holds.
 */
package com.selrozo.movescount.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.selrozo.movescount.adapter.HeatmapMenuAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.mainview.activity.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The heatmap picker of the Map tab lists the heatmaps the heatmap service offers. */
@RunWith(RobolectricTestRunner.class)
public class MapIdsFetcherTest {

    /**
     * As a JUnit class rule it wraps the whole class, so one backend serves every test in it.
     */
    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    @Test
    public void theHeatmapPickerListsTheServicesHeatmaps() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_map).performClick();
        // Each click only posts work to the main looper, so it is run before the next view lookup,
        // which would otherwise miss the new tab or picker.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.map_actions_button_heatmaps).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.heatmap_recycler_view);
        HeatmapMenuAdapter heatmaps = (HeatmapMenuAdapter) list.getAdapter();
        // The list fills in later, from the service's answer, so the looper is run until the
        // adapter has items; the exact count is asserted only after that.
        MainLooper.idleUntil("the heatmap list", () -> heatmaps.getItemCount() > 0);
        assertEquals(5, heatmaps.getItemCount());
        // The entry at index 1 carries the same text as both its id and its label.
        assertEquals("Running", heatmaps.items.get(1).id);
        assertEquals("Running", heatmaps.items.get(1).label);
    }
}
