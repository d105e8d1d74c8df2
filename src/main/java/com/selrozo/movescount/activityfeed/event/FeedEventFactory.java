/*
 * Picks the event subclass from the object type of a parsed FeedObject and delegates construction
 * to that subclass's static create.
 */
package com.selrozo.movescount.activityfeed.event;

import com.selrozo.movescount.activityfeed.model.EventObjectType;
import com.selrozo.movescount.activityfeed.model.FeedObject;

public final class FeedEventFactory {

    public static FeedEvent create(final FeedObject feedObject) {
        if (EventObjectType.Move.equals(feedObject.getEventObjectType())) {
            return MoveEvent.create(feedObject);
        } else if (EventObjectType.MoveComment.equals(feedObject.getEventObjectType())) {
            return MoveCommentEvent.create(feedObject);
        }
        // UserDevice and a null object type both end up here, because Move.equals(null) is false.
        // Callers have to check for null before passing the result to FeedModel.add.
        return null;
    }
}
