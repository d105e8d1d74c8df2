package com.selrozo.movescount.activityfeed.core;

import com.selrozo.movescount.activityfeed.model.ObjectType;

/**
 * An event that may refer to a thumbnail object.
 */
public interface Thumbnailable {
    boolean hasThumb();
    /**
     * Returns a boxed Integer, so callers that unbox it must allow for null.
     */
    Integer getThumbObjectId();
    ObjectType getThumbObjectType();
}
