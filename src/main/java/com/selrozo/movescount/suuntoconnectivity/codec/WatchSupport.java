/*
 * Answers device-family questions about a watch from its Bluetooth name, and converts between
 * lists and comma-separated strings. Each check maps the name to a DeviceModel with
 * DeviceModel.fromName and then tests it against a DeviceFamilies set or against the two EON
 * models.
 */
package com.selrozo.movescount.suuntoconnectivity.codec;

import android.text.TextUtils;

import com.selrozo.movescount.suuntoconnectivity.DeviceFamilies;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Watch support class
 */
public class WatchSupport {

    private static final String TAG = WatchSupport.class.getSimpleName();

    public static boolean isLegacyWatchSupported(String deviceName) {
        boolean isSupported = DeviceFamilies.ambitDevices.contains(DeviceModel.fromName(deviceName));
        return isSupported;
    }

    public static boolean isSmartBeltSupported(String deviceName) {

        boolean isSupported = DeviceFamilies.smartSensorDevices.contains(DeviceModel.fromName(deviceName));

        return isSupported;
    }

    public static boolean isEon(String deviceName) {
        DeviceModel deviceModel = DeviceModel.fromName(deviceName);
        boolean isEon = deviceModel == DeviceModel.EonSteel || deviceModel == DeviceModel.EonCore;

        return isEon;

    }

    /**
     * A null list gives an empty string; otherwise each element's toString is joined with commas,
     * so [1, 2, 3] gives "1,2,3".
     */
    public static <T>String joinList(List<T> list) {
        return list != null ? TextUtils.join(",", list) : "";
    }

    /**
     * A null input gives an empty list. The result is a new ArrayList, so callers may add or
     * remove elements, which the fixed-size Arrays.asList view would not allow.
     */
    public static List<String> splitList(String strName) {
        String[] arrName = strName == null ? new String[0] : strName.split(",");
        return new ArrayList<String>(Arrays.asList(arrName));
    }
}
