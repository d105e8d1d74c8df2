/*
 * Describes a device by name, address and connection state as a Parcelable value. Fields are
 * written and read in the order name, address, then connected byte. equals and hashCode use all
 * three fields, so a change in connection state makes an otherwise identical device unequal.
 */
package com.selrozo.movescount.suuntoconnectivity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

    public final String name;

    public final String address;

    public final boolean connected;

    public DeviceInfo(String name, String address, boolean connected) {
        this.name = name;
        this.address = address;
        this.connected = connected;
    }

    /**
     * Must read in exactly the order writeToParcel writes, or the fields would be swapped.
     */
    private DeviceInfo(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.connected = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so subclass instances can compare equal. Because it calls methods on
        // this object's name and address, both must be non-null.
        return o instanceof DeviceInfo
                && this.name.equals(((DeviceInfo) o).name)
                && this.address.equals(((DeviceInfo) o).address)
                && this.connected == ((DeviceInfo) o).connected;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + address.hashCode();
        // Example: with name and address hashes n and a and connected true, the result is 31 * (31
        // * n + a) + 1.
        result = 31 * result + (connected ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeByte((byte) (connected ? 1 : 0));
    }

    /**
     * Android uses this creator to rebuild DeviceInfo instances from a Parcel through the private
     * constructor.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
