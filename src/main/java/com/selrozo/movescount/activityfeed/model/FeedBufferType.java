/*
 * Kinds of nested feed buffer; Gson reads the one value from its annotated name.
 */
package com.selrozo.movescount.activityfeed.model;

import com.google.gson.annotations.SerializedName;

public enum FeedBufferType {
    @SerializedName("moveComment")
    MoveComment
}
