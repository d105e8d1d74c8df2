/*
 * Serializable description of the object an event is about: its id and type, the feed ids linked
 * to it, and its parent object. FeedObject.getEventObject fills it from flat fields, and FeedModel
 * and MoveEvent read its id.
 */
package com.selrozo.movescount.activityfeed.model;

import java.io.Serializable;

public class EventObject implements Serializable {

    /**
     * FeedModel uses this as the key for replacing or dropping an item. MoveEvent parses it as an
     * integer.
     */
    private final String id;
    private final EventObjectType type;
    private final String feedId;
    /**
     * Taken from the FeedObject's objectChildFeedId. It is separate from feedId, which comes from
     * objectFeedId.
     */
    private final String childFeedId;
    /**
     * Parent id and parentType come from parentEventObjectId and parentEventObjectType, and either
     * may be null.
     */
    private final String parentId;
    private final EventObjectType parentType;

    public EventObject(
            final String id,
            final EventObjectType type,
            final String feedId,
            final String childFeedId,
            final String parentId,
            final EventObjectType parentType) {

        this.id = id;
        this.type = type;
        this.feedId = feedId;
        this.childFeedId = childFeedId;
        this.parentId = parentId;
        this.parentType = parentType;
    }


    public String getId() {
        return id;
    }

    public EventObjectType getType() {
        return type;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getChildFeedId() {
        return childFeedId;
    }

    public String getParentId() {
        return parentId;
    }

    public EventObjectType getParentType() {
        return parentType;
    }
}
