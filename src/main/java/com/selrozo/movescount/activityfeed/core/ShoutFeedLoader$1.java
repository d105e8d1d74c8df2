package com.selrozo.movescount.activityfeed.core;

import android.widget.AbsListView;

public final class ShoutFeedLoader$1 implements AbsListView.OnScrollListener {
    final ShoutFeedLoader loader;

    public ShoutFeedLoader$1(ShoutFeedLoader shoutFeedLoader) {
        this.loader = shoutFeedLoader;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean reachedEnd;
        boolean notLoading = true;
        // Only firstVisibleItem 0 counts, so paging starts when the list is scrolled to the top.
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
                // Fetches the next page only, with no clear, update-URL or previous step, so
                // fetched events are added to the model. onScroll fires repeatedly; the
                // pendingLoad check keeps this to one request.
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
