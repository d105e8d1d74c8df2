/*
 * Author gender, read by Gson from the single-letter codes in the annotations.
 */
package com.selrozo.movescount.activityfeed.model;

import com.google.gson.annotations.SerializedName;

public enum Gender {
    @SerializedName("f")
    Female,

    @SerializedName("m")
    Male
}
