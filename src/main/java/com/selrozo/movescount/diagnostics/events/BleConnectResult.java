/*
 * Device analytics event that records the outcome of a Bluetooth LE connection attempt. It stores
 * the success flag, the error text, the connect reason and the device description, all as strings.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.DeviceEvent;

public final class BleConnectResult extends DeviceEvent {

    public BleConnectResult(boolean isConnected, Throwable t, ConnectReason reason, String description) {
        super("Ble connect result");
        put("Success", String.valueOf(isConnected));
        // With no throwable, Error holds the literal text "null", so the key is always set.
        if (t != null) {
            put("Error", t.toString());
        } else {
            put("Error", "null");
        }
        put("ConnectReason", reason.name());
        put("DeviceDescription", description);
    }

    public enum ConnectReason {
        deviceConnect, ancsConnect, reconnect, btOn
    }
}
