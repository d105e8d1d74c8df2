package com.selrozo.movescount.activityfeed.core;

/**
 * Holds the loader it was created for; neither outcome changes any loader or model state.
 */
public final class MemberFeedLoader$3 implements retrofit2.Callback<Void> {
    final MemberFeedLoader loader;

    public MemberFeedLoader$3(MemberFeedLoader memberFeedLoader) {
        this.loader = memberFeedLoader;
    }

    // the result is ignored
    @Override
    public final void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
    }

    @Override
    public final void onFailure(retrofit2.Call<Void> call, Throwable th) {
        String str = MemberFeedLoader.TAG;
    }
}
