/*
 * Loads a comment thread for one feed object, feedContext, and supports paging and posting in a
 * ListView. PagingScrollListener fetches the next page when the first row is visible and no load
 * is pending. It adds those events without touching the update URL or the previous instruction. On
 * a successful post, ShoutPostCallback inserts a locally built comment event at model index 0 and
 * scrolls to the last row. feedContext and listView must both be set before a post response
 * arrives.
 */
package com.selrozo.movescount.activityfeed.core;

import android.widget.AbsListView;
import android.widget.ListView;

import com.selrozo.movescount.activityfeed.event.FeedEventFactory;
import com.selrozo.movescount.activityfeed.event.MoveCommentEvent;
import com.selrozo.movescount.activityfeed.event.ObjectEvent;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.EventTimestamps;
import com.selrozo.movescount.activityfeed.model.EventType;
import com.selrozo.movescount.activityfeed.model.Shout;
import com.selrozo.movescount.messages.Messenger;
import com.selrozo.movescount.messages.presets.ShoutFailedMessage;
import com.selrozo.movescount.rest.MovescountService;

import java.util.Collections;

import org.joda.time.DateTime;

public class ShoutFeedLoader extends FeedLoader {
    static final String TAG = ShoutFeedLoader.class.getSimpleName();

    public final MovescountService service;
    final Messenger messenger;

    /// state
    public ObjectEvent feedContext;

    /// view
    public ListView listView;

    public ShoutFeedLoader(final FeedDataSource repository, final MovescountService service,
            final Messenger messenger, final FeedEventFactory factory,
            final EventAuthor author, final FeedAdapter adapter) {
        super(repository, factory, author, adapter);
        this.service = service;
        this.messenger = messenger;
    }

    public static final class PagingScrollListener implements AbsListView.OnScrollListener {
        final ShoutFeedLoader loader;

        public PagingScrollListener(ShoutFeedLoader shoutFeedLoader) {
            this.loader = shoutFeedLoader;
        }

        @Override
        public final void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean reachedEnd;
            boolean notLoading = true;
            // Paging triggers when the first row, position 0, is visible; the list's top is the
            // end that pages are loaded from.
            if (firstVisibleItem != 0) {
                reachedEnd = false;
            } else {
                reachedEnd = true;
            }

            if (this.loader.pendingLoad != null) {
                notLoading = false;
            }

            if (reachedEnd && notLoading) {
                final ShoutFeedLoader shoutFeedLoader = this.loader;
                if (shoutFeedLoader.pendingLoad == null) {
                    // Uses only nextPipe, nextCallback and addObjectsCallback, so fetched events
                    // are added to the current ones and only the next instruction moves forward.
                    shoutFeedLoader.pendingLoad = shoutFeedLoader.ensureAuthorized()
                            .then(shoutFeedLoader.nextPipe)
                            .then(shoutFeedLoader.nextCallback)
                            .then(shoutFeedLoader.addObjectsCallback);
                    // Registered after the assignment: a chain rejected at once (no next page) must
                    // still clear pendingLoad.
                    shoutFeedLoader.pendingLoad.fail(shoutFeedLoader.resetPendingCallback);
                }
            }
        }
    }

    public static final class ShoutPostCallback implements retrofit2.Callback<Void> {
        final ShoutFeedLoader loader;
        final Shout shout;

        public ShoutPostCallback(ShoutFeedLoader shoutFeedLoader, Shout shout) {
            this.loader = shoutFeedLoader;
            this.shout = shout;
        }

        @Override
        public final void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
            // An unsuccessful HTTP response shows the failure message and leaves the model
            // unchanged.
            if (!response.isSuccessful()) {
                this.loader.messenger.show(new ShoutFailedMessage());
                return;
            }
            // The same instant fills all five timestamps and the later DateTime argument.
            DateTime now = new DateTime();

            // The local event reuses feedContext's id, feed id and object, is authored by the
            // loader's author, and carries feedContext's author id and username.
            MoveCommentEvent entry = new MoveCommentEvent(EventType.Create,
                    this.loader.feedContext.id, this.loader.feedContext.feedId,
                    this.loader.author, new EventTimestamps(now, now, now, now, now),
                    this.loader.feedContext.object, this.shout.getMessage(),
                    this.loader.feedContext.author.getIdAsInteger(),
                    this.loader.feedContext.author.getUsername(), now, 0, Collections.emptyList());

            this.loader.adapter.getModel().add(0, entry);
            this.loader.adapter.notifyDataSetChanged();
            // Posted to the list's message queue so the selection is applied after the list has
            // taken in the data change; getCount() is read when the runnable runs.
            this.loader.listView.post(new Runnable() {
                @Override
                public final void run() {
                    ShoutPostCallback.this.loader.listView.setSelection(ShoutPostCallback.this.loader.adapter.getCount() - 1);
                }
            });
        }

        @Override
        public final void onFailure(retrofit2.Call<Void> call, Throwable th) {
            // A transport failure shows the same message as an unsuccessful response.
            this.loader.messenger.show(new ShoutFailedMessage());
        }
    }
}
