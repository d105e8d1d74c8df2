/*
 * Holds a device index and a connected flag as a Parcelable value. The index is written as an int
 * and the flag as a byte, and both are read back in that same order. Two handles are equal only
 * when they are the same class and both fields match.
 */
package com.selrozo.movescount.suuntoconnectivity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceHandle implements Parcelable {

    public final int index;

    /**
     * Package-private, so code outside this package reads only index.
     */
    final boolean connected;

    public DeviceHandle(int index, boolean connected) {
        this.index = index;
        this.connected = connected;
    }

    protected DeviceHandle(Parcel in) {
        index = in.readInt();
        // The flag travels as a single byte: it is written as 1 or 0, and any nonzero byte reads
        // back as true.
        connected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeByte((byte) (connected ? 1 : 0));
    }

    public static final Parcelable.Creator<DeviceHandle> CREATOR = new Parcelable.Creator<DeviceHandle>() {
        @Override
        public DeviceHandle createFromParcel(Parcel in) {
            return new DeviceHandle(in);
        }

        @Override
        public DeviceHandle[] newArray(int size) {
            return new DeviceHandle[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain DeviceHandle.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceHandle that = (DeviceHandle) o;

        return index == that.index && connected == that.connected;
    }

    @Override
    public int hashCode() {
        int result = index;
        // Example: index 2 with connected true gives 31 * 2 + 1 = 63.
        result = 31 * result + (connected ? 1 : 0);
        return result;
    }
}
