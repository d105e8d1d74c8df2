/*
 * Event for a recorded move. It is built only through create from a FeedObject whose object type
 * is Move. Beyond the shared event parts it holds the move's measurements, notes, media and thumb
 * and shout counts. It also holds two nested FeedBufferResponse buffers, one of comments and one
 * of thumbs. As an ObjectEvent it derives a path and an integer id from object.getId().
 */
package com.selrozo.movescount.activityfeed.event;

import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.EventObject;
import com.selrozo.movescount.activityfeed.model.EventTimestamps;
import com.selrozo.movescount.activityfeed.model.EventType;
import com.selrozo.movescount.activityfeed.model.FeedBufferResponse;
import com.selrozo.movescount.activityfeed.model.FeedObject;
import com.selrozo.movescount.activityfeed.model.MediaResource;
import com.selrozo.movescount.activityfeed.model.ObjectType;

import java.util.List;

import org.joda.time.DateTime;

public final class MoveEvent extends ObjectEvent {

    /**
     * Taken from the object's LocalStartTime, not from its Timestamp field.
     */
    private final DateTime startTime;
    public final Integer activityId;
    private final Integer avgHeartRate;
    public final Integer distance;
    private final Float avgTemp;
    public final Float duration;
    public final String notes;
    private final List<MediaResource> mediaResources;
    public final Integer thumbCount;
    public final Integer shoutCount;
    public final List<String> thumbAuthorIds;
    /**
     * Nested comment buffer. Its first and last objects are instructions, and get(i) returns only
     * the items between them.
     */
    public final FeedBufferResponse moveCommentFeed;
    private final FeedBufferResponse moveThumbFeed;

    /**
     * Private, so create is the only way to build a MoveEvent.
     */
    private MoveEvent(
            final EventType type,
            final String id,
            final String feedId,
            final EventAuthor author,
            final EventTimestamps timestamps,
            final EventObject eventObject,
            final DateTime startTime,
            final Integer activityId,
            final Integer avgHeartRate,
            final Integer distance,
            final Float avgTemp,
            final Float duration,
            final String notes,
            final List<MediaResource> mediaResources,
            final Integer thumbCount,
            final Integer shoutCount,
            final List<String> thumbAuthorIds,
            final FeedBufferResponse moveCommentFeed,
            final FeedBufferResponse moveThumbFeed) {

        super(type, id, feedId, author, timestamps, eventObject);
        this.startTime = startTime;
        this.activityId = activityId;
        this.avgHeartRate = avgHeartRate;
        this.distance = distance;
        this.avgTemp = avgTemp;
        this.duration = duration;
        this.notes = notes;
        this.mediaResources = mediaResources;
        this.thumbCount = thumbCount;
        this.shoutCount = shoutCount;
        this.thumbAuthorIds = thumbAuthorIds;
        this.moveCommentFeed = moveCommentFeed;
        this.moveThumbFeed = moveThumbFeed;
    }

    @Override
    public final String getPath() {
        // Built from the object id. For example, id "42" gives "move/42/moveComment"; a null id
        // gives "move/null/moveComment".
        return String.format("move/%s/moveComment", object.getId());
    }

    @Override
    public final Integer getObjectIntId() {
        // Parses the string id. For example, "42" gives 42. A null or non-numeric id throws
        // NumberFormatException.
        return Integer.valueOf(object.getId());
    }

    @Override
    public final ObjectType getObjectType() {
        return ObjectType.Move;
    }

    /**
     * Copies fields in the constructor's order. startTime comes from getLocalStartTime,
     * avgHeartRate from getAvgHR, and the two nested buffers are passed through as they are.
     */
    public static MoveEvent create(final FeedObject feedObject) {
        return new MoveEvent(
                feedObject.getEventType(),
                feedObject.getEventId(),
                feedObject.getEventFeedId(),
                feedObject.getAuthor(),
                feedObject.getTimestamps(),
                feedObject.getEventObject(),
                feedObject.getLocalStartTime(),
                feedObject.getActivityID(),
                feedObject.getAvgHR(),
                feedObject.getDistance(),
                feedObject.getAvgTemp(),
                feedObject.getDuration(),
                feedObject.getNotes(),
                feedObject.getMediaResources(),
                feedObject.getThumbCount(),
                feedObject.getShoutCount(),
                feedObject.getThumbAuthorIds(),
                feedObject.getMoveCommentFeed(),
                feedObject.getMoveThumbFeed());
    }
}
