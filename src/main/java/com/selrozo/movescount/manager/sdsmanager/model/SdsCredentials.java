package com.selrozo.movescount.manager.sdsmanager.model;

/**
 * Holds five strings (serial number, user key, app key, server and email), given together in the
 * five-argument constructor and exposed only through getters.
 */
public class SdsCredentials {
    private String serialNumber;
    private String userKey;
    private String appKey;
    private String server;
    private String email;

    /**
     * With this constructor every field stays null, since the class has no setters to fill them
     * later.
     */
    public SdsCredentials() {
    }

    public SdsCredentials(String serialNumber, String userKey, String appKey, String server, String email) {
        this.serialNumber = serialNumber;
        this.userKey = userKey;
        this.appKey = appKey;
        this.server = server;
        this.email = email;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServer() {
        return server;
    }

    public String getEmail() {
        return email;
    }
}
