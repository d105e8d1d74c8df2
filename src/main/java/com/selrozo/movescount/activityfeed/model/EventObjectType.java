/*
 * Kinds of object an event can be about. Gson reads each from the lowercase-first name in its
 * annotation. Only Move and MoveComment get an event class in FeedEventFactory.
 */
package com.selrozo.movescount.activityfeed.model;

import com.google.gson.annotations.SerializedName;

public enum EventObjectType {
    @SerializedName("move")
    Move,

    @SerializedName("moveComment")
    MoveComment,

    @SerializedName("userDevice")
    UserDevice
}
