/*
 * Shows the model in reverse order by mirroring each position before the base adapter clamps it.
 */
package com.selrozo.movescount.activityfeed.core;

import com.selrozo.movescount.activityfeed.event.FeedEvent;
import com.selrozo.movescount.activityfeed.model.FeedModel;

public final class ReversedFeedAdapter extends FeedAdapter {
    public ReversedFeedAdapter(final FeedModel model) {
        super(model);
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final FeedEvent getItemAt(int position) {
        final int count = model.size() - 1;
        // With 5 events, position 0 reads index 4 and position 4 reads index 0.
        final int reversedPosition = count - position;
        return super.getItemAt(reversedPosition);
    }
}
