package com.selrozo.movescount.manager.sdsmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped pair of a connection's "UUID" and "Type" strings; there are no setters, so only
 * deserialization fills them.
 */
public class SdsConnection {

    @SerializedName("UUID")
    private String uuid;

    @SerializedName("Type")
    private String type;

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }
}
