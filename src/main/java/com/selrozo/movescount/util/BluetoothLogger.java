/*
 * Turns Bluetooth adapter and device broadcasts into analytics events. The adapter's STATE_CHANGED
 * is logged as a previous-to-new state pair. SCAN_MODE_CHANGED is worked out but not sent, and
 * other adapter actions are ignored. A device event is sent only when its device key is already in
 * the static devices map. NAME_CHANGED is the only path that fills that map, and only for names
 * with one of the listed prefixes, so a device must first report a matching name before any of its
 * later events are logged.
 */
package com.selrozo.movescount.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.selrozo.movescount.analytics.Analytics;

import java.util.HashMap;

public class BluetoothLogger extends BroadcastReceiver {

    private static final String TAG = "BluetoothLogger";
    private static final String ADAPTER_PREFIX = "android.bluetooth.adapter.action.";
    private static final String DEVICE_PREFIX = "android.bluetooth.device.action.";
    /**
     * Maps the upper-cased device string to its lower-cased name. Being static, it is shared by
     * every receiver instance and kept for the life of the process; entries are only added, never
     * removed.
     */
    private static final HashMap<String, String> devices = new HashMap<>();


    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with no extras are dropped before the action is looked at.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String action = intent.getAction();
        if (action.contains(ADAPTER_PREFIX)) {
            // The short action name is what follows the prefix, e.g.
            // android.bluetooth.adapter.action.STATE_CHANGED gives STATE_CHANGED; getPrm switches
            // on this same short name.
            String actionText = action.substring(ADAPTER_PREFIX.length());
            boolean log = true;
            String prm;
            switch (actionText) {
                case "STATE_CHANGED":
                    // Joins both states, e.g. previous STATE_OFF and new STATE_TURNING_ON give
                    // "OFF_TO_TURNING_ON". A missing extra reads as -1 and becomes "Unknown".
                    prm = String.format("%s_TO_%s",
                            getPrm(intent, actionText, BluetoothAdapter.EXTRA_PREVIOUS_STATE),
                            getPrm(intent, actionText, BluetoothAdapter.EXTRA_STATE));
                    break;
                case "SCAN_MODE_CHANGED":
                    // The scan mode is still computed and passed on, but log is false, so
                    // logAnalytics does not send it.
                    log = false;
                    prm = getPrm(intent, actionText, BluetoothAdapter.EXTRA_SCAN_MODE);
                    break;
                default:
                    // Any other adapter action returns here, so nothing reaches logAnalytics.
                    return;
            }
            logAnalytics(log, actionText, "", prm);
        } else if (action.contains(DEVICE_PREFIX)) {
            String actionText = action.substring(DEVICE_PREFIX.length());
            boolean log = true;
            String prm;
            String device;
            switch (actionText) {
                // These actions carry no extra value, so they are logged with an empty Prm.
                case "FOUND":
                case "ACL_CONNECTED":
                case "ACL_DISCONNECT_REQUESTED":
                case "ACL_DISCONNECTED":
                case "PAIRING_CANCEL":
                    prm = "";
                    break;
                case "NAME_CHANGED":
                    log = false;
                    // The name is registered here so later events from this device pass the
                    // devices check below; the NAME_CHANGED event itself is not sent.
                    checkName(intent);
                    prm = "";
                    break;
                case "BOND_STATE_CHANGED":
                    prm = String.format("%s_TO_%s",
                            getPrm(intent, actionText, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE),
                            getPrm(intent, actionText, BluetoothDevice.EXTRA_BOND_STATE));
                    break;
                case "PAIRING_REQUEST": {
                    // The pairing variant extra is read only on KITKAT and later; on older
                    // releases Prm stays empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        prm = getPrm(intent, actionText, BluetoothDevice.EXTRA_PAIRING_VARIANT);
                    } else {
                        prm = "";
                    }
                    break;
                }
                // Unlisted device actions are still logged, with an empty Prm, as long as the
                // device is known.
                default:
                    prm = "";
            }
            device = getDevice(intent);
            // Only devices registered through checkName are logged, and the event carries the
            // stored name rather than the device string.
            if (devices.containsKey(device)) {
                logAnalytics(log, actionText, devices.get(device), prm);
            } else {
                String.format("[DEBUG] rejected, %s not a selrozo device", device);
            }
        } else {
            action = intent.getAction();
            for (String key : bundle.keySet()) {
                String.format("\t%s = %s", key, bundle.get(key));
            }
        }
    }

    /**
     * Reads the int extra with -1 as the default and maps it to a name using the table for the
     * given short action. Any unmapped value, or an action without a table, falls through to
     * "Unknown".
     */
    private String getPrm(Intent intent, String action, String extraString) {
        int value = intent.getIntExtra(extraString, -1);
        switch (action) {
            case "SCAN_MODE_CHANGED":
                switch (value) {
                    case BluetoothAdapter.SCAN_MODE_NONE:
                        return "NONE";
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                        return "CONNECTABLE";
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                        return "CONNECTABLE_DISCOVERABLE";
                }
                break;
            case "STATE_CHANGED":
                switch (value) {
                    case BluetoothAdapter.STATE_OFF:
                        return "OFF";
                    case BluetoothAdapter.STATE_ON:
                        return "ON";
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        return "TURNING_OFF";
                    case BluetoothAdapter.STATE_TURNING_ON:
                        return "TURNING_ON";
                }
                break;
            case "BOND_STATE_CHANGED":
                switch (value) {
                    case BluetoothDevice.BOND_BONDING:
                        return "BONDING";
                    case BluetoothDevice.BOND_BONDED:
                        return "BONDED";
                    case BluetoothDevice.BOND_NONE:
                        return "NONE";
                }
                break;
            case "PAIRING_REQUEST":
                // pairing variants other than PIN and PASSKEY_CONFIRMATION are hidden in the SDK
                switch (value) {
                    case 3:
                        return "CONSENT";
                    case 4:
                        return "DISPLAY_PASSKEY";
                    case 5:
                        return "DISPLAY_PIN";
                    case 6:
                        return "OOB_CONSENT";
                    case 1:
                        return "PASSKEY";
                    case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION:
                        return "PASSKEY_CONFIRMATION";
                    case BluetoothDevice.PAIRING_VARIANT_PIN:
                        return "PIN";
                }
                break;
        }
        return "Unknown";
    }

    /**
     * Builds the key used in devices: the upper-cased string form of EXTRA_DEVICE. It returns
     * "Unknown" as it stands when the extras or the device are absent.
     */
    private String getDevice(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return "Unknown";
        }
        Object objDevice = bundle.get(BluetoothDevice.EXTRA_DEVICE);
        if (objDevice == null) {
            return "Unknown";
        }
        String device = objDevice.toString();
        if (device == null) {
            return "Unknown";
        }
        return device.toUpperCase();
    }

    /**
     * Lower-casing makes the prefix tests in checkName case-insensitive, e.g. "Ambit3 Peak"
     * becomes "ambit3 peak" and matches "ambit3".
     */
    private String getName(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return "Unknown";
        }
        Object objDevice = bundle.get(BluetoothDevice.EXTRA_NAME);
        if (objDevice == null) {
            return "Unknown";
        }
        String device = objDevice.toString();
        if (device == null) {
            return "Unknown";
        }
        return device.toLowerCase();
    }

    /**
     * Adds a device only if its name matches a prefix and the key is new, so the first matching
     * name seen is kept and later renames do not replace it.
     */
    private void checkName(Intent intent) {
        String device = getDevice(intent);
        String name = getName(intent);
        String.format("[DEBUG] checkName, device=(%s) name=(%s)", device, name);
        if (name.startsWith("selrozo")
                || name.startsWith("ambit3")
                || name.startsWith("vertical")
                || name.startsWith("traverse")
                || name.startsWith("q smart")
                || name.startsWith("spartan")) {
            if (!devices.containsKey(device)) {
                String.format("[DEBUG] checkName, added %s %s", device, name);
                devices.put(device, name);
            }
        }
    }

    /**
     * When log is true, sends one event named by TAG with Action, Device and Prm parameters.
     * Device is the stored name, or "" for adapter events.
     */
    private void logAnalytics(boolean log, String action, String device, String prm) {
        if (log) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Action", action);
            params.put("Device", device);
            params.put("Prm", prm);
            Analytics.logEventWithDeviceParams(TAG, params);
        } else {
            String.format("[DEBUG] not logged %s %s %s", device, action, prm);
        }
    }
}
