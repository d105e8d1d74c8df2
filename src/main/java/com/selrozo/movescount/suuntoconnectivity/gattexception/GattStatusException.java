/*
 * Unchecked exception that carries a GATT status code and uses the code's readable name as its
 * message. A status of -1 means no status and gives a null message. The message-only constructor
 * and the cause constructors also store -1. The private cause constructor is reached through the
 * public one with an extra byte argument, which is not used.
 */
package com.selrozo.movescount.suuntoconnectivity.gattexception;

import android.bluetooth.BluetoothGatt;

public class GattStatusException extends RuntimeException {

    private final int status;

    public GattStatusException() {
        this(-1);
    }

    public GattStatusException(int status) {
        super(statusToString(status));
        this.status = status;
    }

    public GattStatusException(String detailMessage) {
        super(detailMessage);
        status = -1;
    }

    private GattStatusException(Throwable cause) {
        super(statusToString(-1), cause);
        status = -1;
    }

    public GattStatusException(Throwable cause, byte unused) {
        this(cause);
    }

    private static String statusToString(int status) {

        // Known constants map to their names. Any other code falls through to its decimal digits;
        // for example, a status of 99 gives the message "99".
        switch (status) {
            case -1: // no status, no message
                return null;
            case BluetoothGatt.GATT_FAILURE: // Generic failure status code
                return "GATT_FAILURE";
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                    return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "GATT_CONNECTION_CONGESTED";
        }

        // UNKNOWN STATUS CODE!

        return String.valueOf(status);
    }
}
