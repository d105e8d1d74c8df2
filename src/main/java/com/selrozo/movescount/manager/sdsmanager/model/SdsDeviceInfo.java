package com.selrozo.movescount.manager.sdsmanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the device info carried by a connected device notification. Fields missing from
 * the JSON stay null.
 */
public class SdsDeviceInfo {

    @SerializedName("ProductName")
    private String productName;

    @SerializedName("Variant")
    private String variant;

    @SerializedName("Sw")
    private String firmwareVersion;

    @SerializedName("Serial")
    private String serial;

    public String getProductName() {
        return productName;
    }

    public String getVariant() {
        return variant;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSerial() {
        return serial;
    }
}
