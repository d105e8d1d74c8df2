/*
 * Base for feed events about an addressable object. It adds three accessors for a path, an integer
 * object id and an object type, and each subclass derives them from the shared object field.
 * MoveEvent is the implementation that appears here.
 */
package com.selrozo.movescount.activityfeed.event;

import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.EventObject;
import com.selrozo.movescount.activityfeed.model.EventTimestamps;
import com.selrozo.movescount.activityfeed.model.EventType;
import com.selrozo.movescount.activityfeed.model.ObjectType;

public abstract class ObjectEvent extends FeedEvent {

    public ObjectEvent(
            final EventType type,
            final String id,
            final String feedId,
            final EventAuthor author,
            final EventTimestamps timestamps,
            final EventObject eventObject) {

        super(type, id, feedId, author, timestamps, eventObject);
    }

    /**
     * Relative path for the event's object; MoveEvent builds it from object.getId().
     */
    public abstract String getPath();

    public abstract Integer getObjectIntId();

    public abstract ObjectType getObjectType();
}
