/*
 * Holds the identity and last sync state of one watch and converts it to and from a JSONObject
 * with fixed capitalised keys. Both constructors leave every string field non-null and the sync
 * result code set, with defaults of empty strings, -1 for the sync time and SYNC_RESULT_OK;
 * fromJson uses the same defaults for absent keys. toString gives the JSON text. A static table
 * maps model name strings to code name strings.
 */
package com.selrozo.movescount.manager;

import android.text.TextUtils;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper.SyncResultCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchDevice {

    private static final String TAG = WatchDevice.class.getSimpleName();

    public boolean currentDevice;
    public String name;
    private String bleMac;
    private String serialVisible;
    public String serialInternal;
    public String firmwareVersion;
    /**
     * -1 stands for no known sync time; the no-arg constructor and fromJson both fall back to it.
     */
    public long lastSyncTime;
    public SyncResultCode lastSyncResultCode;
    public String variant;

    /**
     * Builds an empty device: every string is empty, it is not current, the sync time is -1 and
     * the result is SYNC_RESULT_OK, so callers never see nulls.
     */
    public WatchDevice() {
        this.currentDevice = false;
        this.name = "";
        this.bleMac = "";
        this.serialVisible = "";
        this.serialInternal = "";
        this.firmwareVersion = "";
        this.lastSyncTime = -1;

        this.lastSyncResultCode = SyncResultCode.SYNC_RESULT_OK;

        this.variant = "";
    }

    /**
     * Replaces each null string with "" and a null result code with SYNC_RESULT_OK, so the fields
     * start non-null whatever the caller passes; lastSyncTime is stored as given, negatives
     * included.
     */
    public WatchDevice(
            final boolean currentDevice,
            final String name,
            final String bleMac,
            final String serialVisible,
            final String serialInternal,
            final String firmwareVersion,
            final long lastSyncTime,
            final SyncResultCode lastSyncResultCode,
            final String variant
    ) {
        this.currentDevice = currentDevice;
        this.name = name == null ? "" : name;
        this.bleMac = bleMac == null ? "" : bleMac;
        this.serialVisible = serialVisible == null ? "" : serialVisible;
        this.serialInternal = serialInternal == null ? "" : serialInternal;
        this.firmwareVersion = firmwareVersion == null ? "" : firmwareVersion;
        this.lastSyncTime = lastSyncTime;
        this.lastSyncResultCode = lastSyncResultCode == null ? SyncResultCode.SYNC_RESULT_OK : lastSyncResultCode;
        this.variant = variant == null ? "" : variant;
    }

    /**
     * The public fields can be set to null after construction, so the getter turns null into ""
     * instead of returning it.
     */
    public String getName() {
        return name != null ? name : "";
    }

    public String getBleMac() {
        return bleMac != null ? bleMac : "";
    }

    public String getSerialVisible() {
        return serialVisible != null ? serialVisible : "";
    }

    public String getSerialInternal() {
        return serialInternal != null ? serialInternal : "";
    }

    public String getFirmwareVersion() {
        return firmwareVersion != null ? firmwareVersion : "";
    }

    /**
     * A null argument keeps the current code rather than clearing it, so the field stays non-null
     * unless it is assigned directly.
     */
    public void setLastSyncResultCode(final SyncResultCode lastSyncResultCode) {
        this.lastSyncResultCode = lastSyncResultCode == null ? this.lastSyncResultCode : lastSyncResultCode;
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("CurrentDevice", currentDevice);
            // putOpt skips null values, so a field nulled through public access is left out, and
            // fromJson reads it back as "". The primitive fields use put and are always written.
            json.putOpt("BleMac", bleMac);
            json.putOpt("Name", name);
            json.putOpt("SerialVisible", serialVisible);
            json.putOpt("SerialInternal", serialInternal);
            json.putOpt("FirmwareVersion", firmwareVersion);
            json.put("LastSyncTime", lastSyncTime);
            json.putOpt("Variant", variant);
            // Stored by enum constant name, for example "SYNC_RESULT_OK", which fromJson hands to
            // SyncResultCode.fromString.
            if (lastSyncResultCode != null) {
                json.put("LastSyncResultCode", lastSyncResultCode.name());
            }
        } catch (final JSONException e) {
            // The error is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }

    public static WatchDevice fromJson(final JSONObject json) {
        // Every key is optional, and a missing key gives the same default the no-arg constructor
        // uses; for example, {} yields an empty, non-current device with sync time -1.
        final boolean currentDevice = json.optBoolean("CurrentDevice", false);
        final String bleMac = json.optString("BleMac", "");
        final String name = json.optString("Name", "");
        final String serialVisible = json.optString("SerialVisible", "");
        final String serialInternal = json.optString("SerialInternal", "");
        final String firmwareVersion = json.optString("FirmwareVersion", "");
        final long lastSyncTime = json.optLong("LastSyncTime", -1L);
        final String variant = json.optString("Variant", "");
        final String lastSyncResultCodeString = json.optString("LastSyncResultCode", "");

        // An absent or empty code falls back to SYNC_RESULT_OK. Any other text goes to
        // SyncResultCode.fromString, and the constructor again replaces a null result with
        // SYNC_RESULT_OK.
        final SyncResultCode lastSyncResultCode = TextUtils
                .isEmpty(lastSyncResultCodeString) ? SyncResultCode.SYNC_RESULT_OK
                : SyncResultCode.fromString(lastSyncResultCodeString);

        return new WatchDevice(currentDevice, name, bleMac, serialVisible, serialInternal, firmwareVersion,
                lastSyncTime, lastSyncResultCode, variant);
    }

    @Override
    public String toString() {
        // Returns the JSON text, so a printed device shows its stored keys and values.
        return toJson().toString();
    }

    /**
     * Filled once by an instance initializer in an anonymous HashMap subclass. The keys are full
     * model names and the values are the matching code names; some values are just the key without
     * its leading word, for example "Selrozo D9" maps to "D9".
     */
    static Map<String, String> modelCodeNames = new HashMap<String, String>() {

        {
            put("Selrozo Ambit", "Bluebird");
            put("Selrozo Ambit2", "Duck");
            put("Selrozo Ambit2 R", "Greentit");
            put("Selrozo Ambit2 S", "Colibri");
            put("Selrozo Ambit3 Peak", "Emu");
            put("Selrozo Ambit3 Run", "Ibisbill");
            put("Selrozo Ambit3 Sport", "Finch");
            put("Selrozo Ambit3 Vertical", "Kaka");
            put("Selrozo BlueBelt", "BlueBelt");
            put("Selrozo Cobra", "Cobra");
            put("Selrozo Cobra2", "Cobra2");
            put("Selrozo Cobra3", "Cobra3");
            put("Selrozo D3", "D3");
            put("Selrozo D4", "D4");
            put("Selrozo D4i", "D4i");
            put("Selrozo D6", "D6");
            put("Selrozo D6i", "D6i");
            put("Selrozo D9", "D9");
            put("Selrozo D9tx", "D9tx");
            put("Selrozo DX", "DX");
            put("Selrozo EON Steel", "EON Steel");
            put("Selrozo EON Core", "EON Core");
            put("Selrozo GPS Track POD", "GpsPod");
            put("Selrozo HelO2", "HelO2");
            put("Selrozo Kailash", "Hoopoe");
            put("Selrozo M4", "M4");
            put("Selrozo M5", "M5");
            put("Selrozo Memory Belt", "MemBelt");
            put("Selrozo Mosquito", "Mosquito");
            put("Selrozo Quest", "Quest");
            put("Selrozo Smart Belt", "SmartBelt");
            put("Selrozo Spartan Ultra", "Amsterdam");
            put("Selrozo Spartan Sport", "Brighton");
            put("Selrozo Spartan Sport HR", "Cairo");
            put("Selrozo Spartan Trainer", "Dubai");
            put("Selrozo Stinger", "Stinger");
            put("Selrozo t3", "t3");
            put("Selrozo t3c/d", "t3c");
            put("Selrozo t4", "t4");
            put("Selrozo t4c/d", "t4c");
            put("Selrozo t6", "t6");
            put("Selrozo t6c/d", "t6c");
            put("Selrozo Traverse", "Jabiru");
            put("Selrozo Traverse Alpha", "Loon");
            put("Selrozo Vyper", "Vyper");
            put("Selrozo Vyper Air", "Vyper Air");
            put("Selrozo Vyper Novo", "VyperNovo");
            put("Selrozo Vyper2", "Vyper2");
            put("Selrozo Vytec", "Vytec");
            put("Selrozo Vytec DS", "Vytec DS");
            put("Selrozo X10", "X10");
            put("Selrozo X10m", "X10m");
            put("Selrozo Zoop", "Zoop");
            put("Selrozo Zoop Novo", "ZoopNovo");
            // Lookups must match a key exactly, including case and spacing, so "Selrozo 9 Sport"
            // would not find this entry.
            put("Selrozo 9 sport", "Ibiza");
            put("Selrozo 3 Fitness", "Helsinki");
            put("Selrozo 9 Lima", "Lima");
        }
    };
}
