package com.selrozo.movescount.activityfeed.core;

/**
 * Holds the loader it was created for; neither outcome changes any loader or model state.
 */
public final class MemberFeedLoader$2 implements d.d_2<Void> {
    final MemberFeedLoader loader;

    public MemberFeedLoader$2(MemberFeedLoader memberFeedLoader) {
        this.loader = memberFeedLoader;
    }

    // the result is ignored
    @Override
    public final void a(d.l<Void> response) {
    }

    @Override
    public final void a(Throwable th) {
        String str = MemberFeedLoader.TAG;
    }
}
