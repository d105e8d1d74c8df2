/*
 * Event for a comment on a move. It copies the shared event parts plus the comment fields out of a
 * FeedObject. FeedEventFactory calls create when the object type is MoveComment. Unlike MoveEvent,
 * it extends FeedEvent directly, so it has no path or integer object id.
 */
package com.selrozo.movescount.activityfeed.event;

import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.EventObject;
import com.selrozo.movescount.activityfeed.model.EventTimestamps;
import com.selrozo.movescount.activityfeed.model.EventType;
import com.selrozo.movescount.activityfeed.model.FeedObject;

import java.util.List;

import org.joda.time.DateTime;

public final class MoveCommentEvent extends FeedEvent {

    public final String message;
    private final Integer shoutReceiverId;
    private final String shoutReceiverName;
    /**
     * Comment time taken from the object's DateCommented. FeedModel orders events by
     * timestamps.getCreated(), not by this value.
     */
    public final DateTime dateCommented;
    private final Integer activityId;
    /**
     * Only the object's eventRecipientIds list is taken; eventAdditionalRecipientIds is not
     * copied.
     */
    private final List<String> eventRecipientIds;

    /**
     * Public constructor, so a comment event can also be built without a FeedObject. It stores
     * values as given and does no null checks.
     */
    public MoveCommentEvent(
            final EventType type,
            final String id,
            final String feedId,
            final EventAuthor author,
            final EventTimestamps timestamps,
            final EventObject eventObject,
            final String message,
            final Integer shoutReceiverId,
            final String shoutReceiverName,
            final DateTime dateCommented,
            final Integer activityId,
            final List<String> eventRecipientIds) {

        super(type, id, feedId, author, timestamps, eventObject);
        this.message = message;
        this.shoutReceiverId = shoutReceiverId;
        this.shoutReceiverName = shoutReceiverName;
        this.dateCommented = dateCommented;
        this.activityId = activityId;
        this.eventRecipientIds = eventRecipientIds;
    }

    /**
     * Maps each FeedObject getter onto the matching constructor argument. author, timestamps and
     * eventObject are new objects built by FeedObject on each call. The activity id comes from
     * getActivityID.
     */
    public static MoveCommentEvent create(final FeedObject feedObject) {
        return new MoveCommentEvent(
                feedObject.getEventType(),
                feedObject.getEventId(),
                feedObject.getEventFeedId(),
                feedObject.getAuthor(),
                feedObject.getTimestamps(),
                feedObject.getEventObject(),
                feedObject.getMessage(),
                feedObject.getShoutReceiverId(),
                feedObject.getShoutReceiverName(),
                feedObject.getDateCommented(),
                feedObject.getActivityID(),
                feedObject.getEventRecipientIds());
    }
}
