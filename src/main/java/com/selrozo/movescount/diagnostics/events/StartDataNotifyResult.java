/*
 * Device analytics event that records whether starting data notifications succeeded, stored under
 * one Result property.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.DeviceEvent;

public final class StartDataNotifyResult extends DeviceEvent {

    public StartDataNotifyResult(boolean success, String error) {
        super("Start data notify result");
        put("Result", String.valueOf(success));
        // Each branch below replaces the value just put, so Result ends up as "Success", the error
        // text, or "null".
        if (success) {
            put("Result", "Success");
        } else if (error != null) {
            put("Result", error);
        } else {
            put("Result", "null");
        }
    }
}
