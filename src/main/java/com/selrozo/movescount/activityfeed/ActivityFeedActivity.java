/*
 * Shows the member activity feed in a list and reacts to actions raised from its rows. onCreate
 * binds the views, gives the list the injected MemberFeedLoader's adapter and starts a load. A
 * pull-to-refresh runs loadUpdate and stops the spinner once that promise settles. Between onStart
 * and onStop the activity is registered on the default EventBus and receives the two nested signal
 * types on the main thread. A ShoutSignal opens ShoutBoxActivity for the entry's id, and a
 * ThumbSignal toggles a thumb through the loader's service.
 */
package com.selrozo.movescount.activityfeed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.activityfeed.core.MemberFeedLoader;
import com.selrozo.movescount.activityfeed.core.Thumbnailable;
import com.selrozo.movescount.activityfeed.event.FeedEvent;
import com.selrozo.movescount.activityfeed.model.Thumb;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

public class ActivityFeedActivity extends BaseActivity {

    MemberFeedLoader controller;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.event_list)
    ListView eventListView;


    @Override
    protected final void inject(AppComponent2 appComponent) {
        appComponent.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_feed);
        // Binding has to come after setContentView, because the swipe_refresh_layout and
        // event_list ids exist only in the inflated layout.
        ButterKnife.bind(this);

        setTitleResource(R.string.activity_feed_title);

        // connect list view with adapter and load data
        eventListView.setAdapter(controller.adapter);
        controller.load();

        // implement listeners
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // always fires on both resolve and reject, so the spinner is cleared even when the
                // update fails.
                controller.loadUpdate().always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each register here is paired with the unregister in onStop, so signals posted while the
        // activity is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoutSignal(ShoutSignal signal) {
        Intent i = new Intent(ActivityFeedActivity.this, ShoutBoxActivity.class);
        // Only the id travels in the intent; ShoutBoxActivity looks the entry up again and
        // finishes if it cannot use it.
        i.putExtra(ShoutBoxActivity.EVENT_ID_EXTRA_KEY, signal.entry.id);
        startActivity(i);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThumbSignal(ThumbSignal signal) {
        MemberFeedLoader loader = controller;
        Thumbnailable target = signal.target;
        // toggle the thumb: remove an existing one, otherwise post a new one
        if (target.hasThumb()) {
            // Both branches enqueue the same kind of ThumbCallback, so the response is handled
            // alike whether a thumb was removed or added.
            loader.service.deleteThumb(target.getThumbObjectType().getKey(), target.getThumbObjectId())
                    .enqueue(new MemberFeedLoader.ThumbCallback(loader));
        } else {
            Thumb thumb = Thumb.thumb(target.getThumbObjectId(), target.getThumbObjectType());
            loader.service.postThumb(thumb).enqueue(new MemberFeedLoader.ThumbCallback(loader));
        }
    }


    /**
     * Posted on the EventBus with the row whose thumb should flip, and consumed by onThumbSignal.
     */
    public static class ThumbSignal {
        final Thumbnailable target;
        public ThumbSignal(Thumbnailable target) {
            this.target = target;
        }
    }

    /**
     * Carries the feed entry whose shout box should open; onShoutSignal reads only its id.
     */
    public static class ShoutSignal {
        final FeedEvent entry;
        public ShoutSignal(FeedEvent event) {
            this.entry = event;
        }
    }

}
