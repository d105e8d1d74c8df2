package com.selrozo.movescount.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.activityfeed.view.MoveEventView;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.manager.NetworkError;

import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The activity feed as the host starts it for the signed-in runner: the events of her moves from
 * the local backend with their thumbs, thumbs given and taken back, and the shout box of a move.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedActivityTest {

    private static final String RUNNER = "5d1c0e7a9b3f4e21a6c8d0f2b4e6a8c1";
    private static final String DIVER = "9a7e5c3b1d0f4a6c8e2b4d6f8a0c2e4b";

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    private final Device device = new Device();
    private ActivityFeedActivity feed;

    /** A server with nothing stored yet. */
    @Before
    public void freshServer() throws Exception {
        server.restart();
    }

    /** The event bus outlives the screens a test leaves open. */
    @After
    public void leaveFeed() {
        if (feed != null && EventBus.getDefault().isRegistered(feed)) {
            EventBus.getDefault().unregister(feed);
        }
    }

    /** A run of the runner's that reached the server from her watch; returns its id. */
    private static int postMove(int daysAgo, String notes) throws Exception {
        return postMove(daysAgo, notes, 2730.5);
    }

    /** The same, lasting that many seconds. */
    private static int postMove(int daysAgo, String notes, double duration) throws Exception {
        JSONObject move = new JSONObject()
                .put("LocalStartTime", DateTime.now().minusDays(daysAgo).toString("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                .put("ActivityID", 3).put("Duration", duration).put("Distance", 8420).put("Notes", notes);
        return new JSONObject(server.call("POST", "/moves/private", RUNNER, move)).getInt("MoveID");
    }

    private static JSONObject onMove(int moveId) throws Exception {
        return new JSONObject().put("ObjectID", moveId).put("ObjectType", 2);
    }

    /** The runner's feed buffer at that path on the server, read with a feed token of hers. */
    private static JSONArray serverFeed(String path) throws Exception {
        String token = new JSONObject(server.call("GET", "/members/1001/feedtoken", RUNNER, null)).getString("Token");
        return new JSONObject(server.call("GET", "/feedbuffer/" + path + "?token=" + token, RUNNER, null)).getJSONArray("objects");
    }

    /** The runner signs in on the tour, and the host starts the feed screen. */
    private void openFeed() throws Exception {
        device.start(device.launchIntent(""));
        device.signIn("runner@example.com", "trail-2017");
        device.start(device.launchIntent(ActivityFeedActivity.class.getName()));
        device.settle();
        feed = (ActivityFeedActivity) device.top();
    }

    private MoveEventView row(int position) {
        return (MoveEventView) feed.eventListView.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedListsTheServersEventsNewestFirstWithTheirThumbs() throws Exception {
        int hills = postMove(2, "Hill repeats");
        int longRun = postMove(1, "Long run");
        server.call("POST", "/thumbs", DIVER, onMove(hills));
        server.call("POST", "/thumbs", RUNNER, onMove(longRun));

        openFeed();

        assertEquals(2, feed.eventListView.getCount());
        assertEquals("Long run", text(row(0), R.id.description_text_view));
        assertEquals("1", text(row(0), R.id.thumb_count_text_view));
        assertTrue(row(0).hasThumb());
        assertEquals("Hill repeats", text(row(1), R.id.description_text_view));
        assertEquals("1", text(row(1), R.id.thumb_count_text_view));
        assertFalse(row(1).hasThumb());
        assertEquals("8.4", text(row(1), R.id.move_detail_value_text_view));
    }

    @Test
    public void aThumbGivenAndTakenBackReachesTheServer() throws Exception {
        postMove(1, "Tempo run");
        openFeed();

        device.play("tap:thumbs", false);

        assertEquals("[\"1001\"]", serverFeed("1001,1001_memberfeed").getJSONObject(1).getJSONArray("thumbAuthorIds").toString());
        // The user pulls the list down: the update brings the move with her thumb.
        feed.controller.loadUpdate();
        device.settle();
        assertTrue(row(0).hasThumb());

        device.play("tap:thumbs", false);

        assertEquals(0, serverFeed("1001,1001_memberfeed").getJSONObject(1).getInt("thumbCount"));
    }

    @Test
    public void aShoutPostedFromTheShoutBoxShowsThereAndOnTheServer() throws Exception {
        int moveId = postMove(1, "Trail marathon");
        server.call("POST", "/shouts", DIVER, onMove(moveId).put("Message", "Strong finish!"));
        openFeed();

        device.play("tap:shouts; type:message=Thanks, Dan!; enter:message", false);

        ListView shouts = ((ShoutBoxActivity) device.top()).shoutListView;
        assertEquals(2, shouts.getCount());
        assertEquals("Dan Diver", text(shouts.getChildAt(0), R.id.profile_name));
        assertEquals("Strong finish!", text(shouts.getChildAt(0), R.id.message));
        assertEquals("You", text(shouts.getChildAt(1), R.id.profile_name));
        assertEquals("Thanks, Dan!", text(shouts.getChildAt(1), R.id.message));
        JSONObject posted = serverFeed("move/" + moveId + "/moveComment").getJSONObject(2);
        assertEquals("Thanks, Dan!", posted.getString("Message"));
        assertEquals("Ronja Runner", posted.getString("eventAuthor"));
    }

    /** She sends the shout box's field empty: the server refuses it, and no "You" row appears. */
    @Test
    public void anEmptyShoutTheServerRefusesAddsNoRowToTheShoutBox() throws Exception {
        int moveId = postMove(1, "Trail marathon");
        server.call("POST", "/shouts", DIVER, onMove(moveId).put("Message", "Strong finish!"));
        openFeed();

        device.play("tap:shouts; enter:message", false);

        ListView shouts = ((ShoutBoxActivity) device.top()).shoutListView;
        assertEquals(1, shouts.getCount());
        assertEquals("Dan Diver", text(shouts.getChildAt(0), R.id.profile_name));
    }

    /** A move of 25 hours shows all its hours in the feed row, not the hours past a day. */
    @Test
    public void aMoveLongerThanADayShowsItsFullTimeInTheFeed() throws Exception {
        postMove(2, "Hundred miler", 90000);

        openFeed();

        assertEquals("25:00\u00b400.0", text(row(0), R.id.move_total_time_text_view));
    }

    @Test
    public void aFeedRequestTheServerRefusesTakesTheLoadersFailurePath() throws Exception {
        postMove(1, "Recovery jog");
        openFeed();
        // A restarted server no longer knows the feed token the screen holds.
        server.restart();

        AtomicReference<NetworkError> failure = new AtomicReference<>();
        feed.controller.load().fail(failure::set);
        MainLooper.idleUntil("the refusal", () -> failure.get() != null);

        assertEquals(401, failure.get().statusCode);
        // The reload failed before it cleared the list: the event stays.
        assertEquals(1, feed.eventListView.getCount());
    }
}
