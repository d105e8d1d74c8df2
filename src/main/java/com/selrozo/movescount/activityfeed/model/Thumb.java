/*
 * Models the thumbs on one feed object: who thumbed it, how many did, and whether the viewer
 * already has or may thumb it. Received instances are filled by reflection; thumb() builds an
 * outgoing request.
 */
package com.selrozo.movescount.activityfeed.model;

import java.util.List;

public class Thumb {

    private Integer          ObjectID;
    private ObjectType       ObjectType;
    private Boolean          AlreadyThumbed;
    private Boolean          CanThumb;
    private Integer          Count;
    private List<PublicMember> Members;

    public Integer getObjectID() {
        return ObjectID;
    }

    public ObjectType getObjectType() {
        return ObjectType;
    }

    public Boolean getAlreadyThumbed() {
        return AlreadyThumbed;
    }

    public Boolean getCanThumb() {
        return CanThumb;
    }

    public Integer getCount() {
        return Count;
    }

    public List<PublicMember> getMembers() {
        return Members;
    }

    /**
     * Sets only the object id and type; AlreadyThumbed, CanThumb, Count and Members stay null.
     */
    public static Thumb thumb(Integer objectId, ObjectType objectType) {
        Thumb thumb = new Thumb();
        thumb.ObjectID = objectId;
        thumb.ObjectType = objectType;
        return thumb;
    }
}
