package com.selrozo.movescount.manager.sdsmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped holder for a setting's "Content" string, readable only through getContent.
 */
public class SdsSettingValue {

    @SerializedName("Content")
    private String content;

    public String getContent() {
        return content;
    }
}
