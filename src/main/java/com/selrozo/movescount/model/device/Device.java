/*
 * Holds a device's serial number, name and firmware version, and no method except the constructor
 * assigns them. equals, hashCode and toString all cover the same three fields. As a result, equal
 * devices hash alike and can serve as set entries or map keys.
 */
package com.selrozo.movescount.model.device;

import java.util.Locale;

public final class Device {
    private String SerialNumber;
    private String DeviceName;
    private String FirmwareVersion;

    /**
     * Two devices match when each field pair is either both null or equal by String.equals. The
     * first field that differs returns false.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Device)) {
            return false;
        } else {
            Device other = (Device) o;
            String thisValue = this.getSerialNumber();
            String otherValue = other.getSerialNumber();
            if (thisValue == null) {
                if (otherValue != null) {
                    return false;
                }
            } else if (!thisValue.equals(otherValue)) {
                return false;
            }

            thisValue = this.getDeviceName();
            otherValue = other.getDeviceName();
            if (thisValue == null) {
                if (otherValue != null) {
                    return false;
                }
            } else if (!thisValue.equals(otherValue)) {
                return false;
            }

            thisValue = this.getFirmwareVersion();
            otherValue = other.getFirmwareVersion();
            if (thisValue == null) {
                if (otherValue != null) {
                    return false;
                }
            } else if (!thisValue.equals(otherValue)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields in order with multiplier 59, using 43 for a null field. With all three
        // null: 59 + 43 = 102, 102 * 59 = 6018, + 43 = 6061, 6061 * 59 = 357599, + 43 = 357642.
        int nullHash = 43;
        int prime = 59;
        int result = prime;
        String value = this.getSerialNumber();
        int partial = result + (value == null ? nullHash : value.hashCode());
        result = partial * prime;
        value = this.getDeviceName();
        result += (value == null ? nullHash : value.hashCode());
        partial = result * prime;
        value = this.getFirmwareVersion();
        result = partial + (value == null ? nullHash : value.hashCode());
        return result;
    }

    public final String getSerialNumber() {
        return this.SerialNumber;
    }

    public final String getDeviceName() {
        return this.DeviceName;
    }

    public final String getFirmwareVersion() {
        return this.FirmwareVersion;
    }

    @Override
    public final String toString() {
        String serialNumber = this.SerialNumber;
        String deviceName = this.DeviceName;
        String firmwareVersion = this.FirmwareVersion;
        // Locale.US keeps the output the same across device locales; a null field prints as the
        // text null.
        String result = String.format(Locale.US, "Device {%s,%s,%s}", serialNumber, deviceName, firmwareVersion);
        return result;
    }

    public Device(String serialNumber, String deviceName, String firmwareVersion) {
        this.SerialNumber = serialNumber;
        this.DeviceName = deviceName;
        this.FirmwareVersion = firmwareVersion;
    }

    /**
     * Leaves every field null, so all devices built this way are equal to one another.
     */
    public Device() {
    }
}
