package com.selrozo.movescount.activityfeed.core;

import android.widget.ListView;

import com.selrozo.movescount.activityfeed.event.FeedEventFactory;
import com.selrozo.movescount.activityfeed.event.ObjectEvent;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.messages.Messenger;
import com.selrozo.movescount.rest.MovescountService;

/**
 * Loader for a shout feed; callers set feedContext and listView, and both must be non-null before
 * a shout result arrives.
 */
public class ShoutFeedLoader extends FeedLoader {
    static final String TAG = ShoutFeedLoader.class.getSimpleName();

    public final MovescountService service;
    final Messenger eventBus;

    /// state
    public ObjectEvent feedContext;

    /// view
    public ListView listView;

    public ShoutFeedLoader(final FeedDataSource repository, final MovescountService service,
            final Messenger eventBus, final FeedEventFactory factory,
            final EventAuthor author, final FeedAdapter adapter) {
        super(repository, factory, author, adapter);
        this.service = service;
        this.eventBus = eventBus;
    }
}
