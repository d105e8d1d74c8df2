/*
 * Loads the member's own feed and, after each successful load() chain, stores the model through a
 * FeedCache. feedUrl repeats the author id, for example id 42 gives "42,42_memberfeed".
 */
package com.selrozo.movescount.activityfeed.core;

import com.selrozo.movescount.activityfeed.event.FeedEventFactory;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.FeedBufferResponse;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.rest.MovescountService;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class MemberFeedLoader extends FeedLoader {
    static final String TAG = MemberFeedLoader.class.getSimpleName();

    public final MovescountService service;
    private final FeedCache cache;

    public MemberFeedLoader(final FeedDataSource repository, final MovescountService service,
            final FeedCache cache, final FeedEventFactory factory,
            final EventAuthor author, final FeedAdapter adapter) {
        super(repository, factory, author, adapter);
        this.service = service;
        this.cache = cache;

        this.feedUrl = String.format("%s,%s_memberfeed", author.getId(), author.getId());
    }

    @Override
    public final Promise<FeedBufferResponse, NetworkError, Void> load() {
        // The save is attached to the promise that super.load() returns. When a chain is already
        // pending, that promise is shared, so each call adds another save that runs once that
        // chain succeeds, even if loadUpdate or paging started it.
        return super.load().then(new DoneCallback<FeedBufferResponse>() {
            @Override
            public void onDone(FeedBufferResponse result) {
                cache.saveModel(adapter.getModel());
            }
        });
    }

    /**
     * Callback for posting or deleting a thumb. It holds the loader it was created for; neither
     * outcome changes any loader or model state.
     */
    public static final class ThumbCallback implements retrofit2.Callback<Void> {
        final MemberFeedLoader loader;

        public ThumbCallback(MemberFeedLoader memberFeedLoader) {
            this.loader = memberFeedLoader;
        }

        // the result is ignored
        @Override
        public final void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
        }

        /**
         * Failures are dropped as well: nothing is shown and no state changes.
         */
        @Override
        public final void onFailure(retrofit2.Call<Void> call, Throwable th) {
        }
    }
}
