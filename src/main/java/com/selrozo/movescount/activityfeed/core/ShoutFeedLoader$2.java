package com.selrozo.movescount.activityfeed.core;

import com.selrozo.movescount.activityfeed.event.MoveCommentEvent;
import com.selrozo.movescount.activityfeed.model.EventTimestamps;
import com.selrozo.movescount.activityfeed.model.EventType;
import com.selrozo.movescount.activityfeed.model.Shout;
import com.selrozo.movescount.messages.presets.ShoutFailedMessage;

import java.util.Collections;

import org.joda.time.DateTime;

/**
 * Handles the outcome of posting a shout: success adds a local comment event and failure shows a
 * message.
 */
public final class ShoutFeedLoader$2 implements retrofit2.Callback<Void> {
    final ShoutFeedLoader loader;
    final Shout shout;

    public ShoutFeedLoader$2(ShoutFeedLoader shoutFeedLoader, Shout shout) {
        this.loader = shoutFeedLoader;
        this.shout = shout;
    }

    @Override
    public final void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
        if (!response.isSuccessful()) {
            this.loader.eventBus.show(new ShoutFailedMessage());
            return;
        }
        DateTime now = new DateTime();

        // Built locally with every timestamp set to now, so the comment appears without waiting
        // for a reload.
        MoveCommentEvent entry = new MoveCommentEvent(EventType.Create,
                this.loader.feedContext.id, this.loader.feedContext.feedId,
                this.loader.author, new EventTimestamps(now, now, now, now, now),
                this.loader.feedContext.object, this.shout.getMessage(),
                this.loader.feedContext.author.getIdAsInteger(),
                this.loader.feedContext.author.getUsername(), now, 0, Collections.emptyList());

        // Inserted at model index 0.
        this.loader.adapter.getModel().add(0, entry);
        this.loader.adapter.notifyDataSetChanged();
        // Posted so the selection runs after the list has handled the data change; it then selects
        // the last row.
        this.loader.listView.post(new Runnable() {
            @Override
            public final void run() {
                ShoutFeedLoader$2.this.loader.listView.setSelection(ShoutFeedLoader$2.this.loader.adapter.getCount() - 1);
            }
        });
    }

    @Override
    public final void onFailure(retrofit2.Call<Void> call, Throwable th) {
        String str = ShoutFeedLoader.TAG;
        // Failure is reported to the user through the event bus.
        this.loader.eventBus.show(new ShoutFailedMessage());
    }
}
