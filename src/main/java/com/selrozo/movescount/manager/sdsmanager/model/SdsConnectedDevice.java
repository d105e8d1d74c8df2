/*
 * Mutable device connection record that Gson maps from the capitalised JSON keys named in each
 * @SerializedName, with nested objects for the connection and the device info. Getters and setters
 * read and write the fields directly with no validation or defaults beyond Java's own.
 */
package com.selrozo.movescount.manager.sdsmanager.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SdsConnectedDevice {

    @SerializedName("LastConnectedTime")
    private DateTime lastConnectedTime;

    /**
     * A JSON object without "Connected" leaves this at the primitive default false.
     */
    @SerializedName("Connected")
    private boolean connected;

    @SerializedName("Serial")
    private String serial;

    @SerializedName("Connection")
    private SdsConnection connection;

    @SerializedName("DeviceInfo")
    private SdsDeviceInfo deviceInfo;

    public DateTime getLastConnectedTime() {
        return lastConnectedTime;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getSerial() {
        return serial;
    }

    public SdsConnection getConnection() {
        return connection;
    }

    public SdsDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setLastConnectedTime(DateTime lastConnectedTime) {
        this.lastConnectedTime = lastConnectedTime;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setConnection(SdsConnection connection) {
        this.connection = connection;
    }

    public void setDeviceInfo(SdsDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
