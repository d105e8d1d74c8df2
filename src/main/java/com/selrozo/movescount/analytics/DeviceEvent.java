/*
 * An Event that also records the device manufacturer and model, and the OS release, as parameters.
 */
package com.selrozo.movescount.analytics;

import android.os.Build;

public class DeviceEvent extends Event {

    public DeviceEvent(String eventName) {
        super(eventName);
        put("DeviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        put("OS", Build.VERSION.RELEASE);
    }

}
