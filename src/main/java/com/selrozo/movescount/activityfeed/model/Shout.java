/*
 * Models a shout on a feed object and serves both as received data and as an outgoing request. A
 * received shout carries its own id, author details and a nested Replies list of the same type,
 * all filled by reflection. The shout and reply factories build requests that hold only the target
 * object and the message, plus the parent id for a reply.
 */
package com.selrozo.movescount.activityfeed.model;

import java.util.List;

import org.joda.time.DateTime;

public class Shout {

    private Integer             ShoutID;
    private Integer             ParentShoutID;
    private String              SelfURI;
    private DateTime            CreatedDate;
    private String              Message;
    private Integer             ObjectID;
    private DateTime            ObjectCreatedDate;
    private String              ObjectMovescountURI;
    private String              ObjectName;
    private ObjectType          ObjectType;
    /**
     * Each reply is itself a Shout, so a thread can nest to any depth; the list may be null.
     */
    private List<Shout>         Replies;
    private String              ShouterImageSmallURI;
    private String              ShouterMemberURI;
    private String              ShouterUsername;

    public Integer getShoutID() {
        return ShoutID;
    }

    public Integer getParentShoutID() {
        return ParentShoutID;
    }

    public String getSelfURI() {
        return SelfURI;
    }

    public DateTime getCreatedDate() {
        return CreatedDate;
    }

    public String getMessage() {
        return Message;
    }

    public Integer getObjectID() {
        return ObjectID;
    }

    public DateTime getObjectCreatedDate() {
        return ObjectCreatedDate;
    }

    public String getObjectMovescountURI() {
        return ObjectMovescountURI;
    }

    public String getObjectName() {
        return ObjectName;
    }

    public ObjectType getObjectType() {
        return ObjectType;
    }

    public List<Shout> getReplies() {
        return Replies;
    }

    public String getShouterImageSmallURI() {
        return ShouterImageSmallURI;
    }

    public String getShouterMemberURI() {
        return ShouterMemberURI;
    }

    public String getShouterUsername() {
        return ShouterUsername;
    }

    /**
     * Sets only the target object id, the object type and the message; every other field,
     * including ShoutID and ParentShoutID, stays null.
     */
    public static Shout shout(Integer objectId, ObjectType objectType, String message) {
        Shout shout = new Shout();
        shout.ObjectID = objectId;
        shout.ObjectType = objectType;
        shout.Message = message;
        return shout;
    }

    /**
     * Copies the parent's target object so the reply attaches to the same object, then links the
     * two by ShoutID. If comment has no ShoutID, ParentShoutID stays null and the request looks
     * the same as a top-level shout.
     */
    public static Shout reply(Shout comment, String message) {
        Shout reply = Shout.shout(comment.ObjectID, comment.ObjectType, message);
        reply.ParentShoutID = comment.ShoutID;
        return reply;
    }
}
