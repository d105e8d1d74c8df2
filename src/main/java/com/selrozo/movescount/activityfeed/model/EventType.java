/*
 * Actions an event can report, each read by Gson from its annotated lowercase name. FeedModel.add
 * handles only Create, Update and Delete. For any other type it records the event id and keeps
 * nothing.
 */
package com.selrozo.movescount.activityfeed.model;

import com.google.gson.annotations.SerializedName;

public enum EventType {
    @SerializedName("instruction")
    Instruction,

    @SerializedName("create")
    Create,

    @SerializedName("delete")
    Delete,

    @SerializedName("attend")
    Attend,

    @SerializedName("update")
    Update,

    @SerializedName("register")
    Register,

    @SerializedName("rename")
    Rename,

    @SerializedName("join")
    Join,

    @SerializedName("connect")
    Connect

}
