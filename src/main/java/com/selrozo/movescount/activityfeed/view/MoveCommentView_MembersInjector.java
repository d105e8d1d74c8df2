/*
 * Fills the author and bitmapDownloader fields of an existing MoveCommentView from two Dagger
 * providers. create stores the providers, and each injectMembers call asks both providers for a
 * value, so whether views share instances depends on how those providers are scoped.
 */
package com.selrozo.movescount.activityfeed.view;

import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.util.CachedBitmapDownloader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoveCommentView_MembersInjector implements MembersInjector<MoveCommentView> {
    private final Provider<EventAuthor> authorProvider;
    private final Provider<CachedBitmapDownloader> bitmapDownloaderProvider;

    @Override
    public final void injectMembers(MoveCommentView moveCommentView) {
        // A null view is rejected before any provider is consulted.
        if (moveCommentView == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        moveCommentView.author = this.authorProvider.get();
        moveCommentView.bitmapDownloader = this.bitmapDownloaderProvider.get();
    }

    /**
     * The asserts run only when the JVM enables assertions, so otherwise a null provider is stored
     * and fails only at injection.
     */
    private MoveCommentView_MembersInjector(Provider<EventAuthor> provider, Provider<CachedBitmapDownloader> provider2) {
        assert provider != null;
        this.authorProvider = provider;
        assert provider2 != null;
        this.bitmapDownloaderProvider = provider2;
    }

    public static MembersInjector<MoveCommentView> create(Provider<EventAuthor> provider, Provider<CachedBitmapDownloader> provider2) {
        return new MoveCommentView_MembersInjector(provider, provider2);
    }
}
