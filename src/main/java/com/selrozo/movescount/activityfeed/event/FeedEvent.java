/*
 * Immutable base type for one parsed feed event. Subclasses pass the six shared parts through this
 * constructor. FeedModel then reads id to skip repeats, type to choose between insert and delete,
 * object.getId() to replace or drop an item, and timestamps.getCreated() to order the list. It is
 * Serializable, so each field type has to stay serializable too.
 */
package com.selrozo.movescount.activityfeed.event;

import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.EventObject;
import com.selrozo.movescount.activityfeed.model.EventTimestamps;
import com.selrozo.movescount.activityfeed.model.EventType;

import java.io.Serializable;

public abstract class FeedEvent implements Serializable {

    public final EventType type;
    /**
     * Key for each event. FeedModel keeps every id it has seen and refuses a second event with the
     * same id. Several events about one object each have their own id but share object.getId().
     */
    public final String id;
    public final String feedId;
    public final EventAuthor author;
    public final EventTimestamps timestamps;
    public final EventObject object;

    public FeedEvent(
            final EventType type,
            final String id,
            final String feedId,
            final EventAuthor author,
            final EventTimestamps timestamps,
            final EventObject object) {

        this.type = type;
        this.id = id;
        this.feedId = feedId;
        this.author = author;
        this.timestamps = timestamps;
        this.object = object;
    }
}
