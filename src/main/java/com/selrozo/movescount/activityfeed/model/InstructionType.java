/*
 * Gson maps these constants to and from the JSON strings "previous" and "next".
 */
package com.selrozo.movescount.activityfeed.model;

import com.google.gson.annotations.SerializedName;

public enum InstructionType {
    @SerializedName("previous")
    Previous,
    @SerializedName("next")
    Next,
}
