/*
 * Fills the author, feedItemParser and bitmapDownloader fields of an existing MoveEventView from
 * three Dagger providers. create takes them in the order author, event factory, bitmap downloader,
 * and that order must match the constructor's. Each injectMembers call requests a fresh value from
 * every provider, in the order author, event factory, bitmap downloader.
 */
package com.selrozo.movescount.activityfeed.view;

import com.selrozo.movescount.activityfeed.event.FeedEventFactory;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.util.CachedBitmapDownloader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoveEventView_MembersInjector implements MembersInjector<MoveEventView> {
    private final Provider<EventAuthor> authorProvider;
    private final Provider<CachedBitmapDownloader> bitmapDownloaderProvider;
    private final Provider<FeedEventFactory> eventSourceProvider;

    @Override
    public final void injectMembers(MoveEventView moveEventView) {
        // A null view is rejected before any provider is consulted.
        if (moveEventView == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        moveEventView.author = this.authorProvider.get();
        // The field named feedItemParser receives the FeedEventFactory from eventSourceProvider.
        moveEventView.feedItemParser = this.eventSourceProvider.get();
        moveEventView.bitmapDownloader = this.bitmapDownloaderProvider.get();
    }

    /**
     * The asserts run only when the JVM enables assertions, so otherwise a null provider is stored
     * and fails only at injection.
     */
    private MoveEventView_MembersInjector(Provider<EventAuthor> provider, Provider<FeedEventFactory> provider2, Provider<CachedBitmapDownloader> provider3) {
        assert provider != null;
        this.authorProvider = provider;
        assert provider2 != null;
        this.eventSourceProvider = provider2;
        assert provider3 != null;
        this.bitmapDownloaderProvider = provider3;
    }

    public static MembersInjector<MoveEventView> create(Provider<EventAuthor> provider, Provider<FeedEventFactory> provider2, Provider<CachedBitmapDownloader> provider3) {
        return new MoveEventView_MembersInjector(provider, provider2, provider3);
    }
}
