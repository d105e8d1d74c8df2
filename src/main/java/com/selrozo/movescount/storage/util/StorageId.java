/*
 * Wraps a possibly null string id as a value that can be passed through Android Parcels. Equality
 * and hashing compare only the wrapped string, and two ids that both hold null count as equal.
 */
package com.selrozo.movescount.storage.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrozo.movescount.util.If;

public class StorageId implements Parcelable {

    public final String value;

    public StorageId(String value) {
        this.value = value;
    }

    public StorageId() {
        this.value = null;
    }

    /**
     * The empty id holds null, which toString renders as an empty string.
     */
    public static StorageId empty() {
        return new StorageId();
    }

    @Override
    public String toString() {
        // Returns value when If.notEmpty accepts it, and otherwise an empty string, so the result
        // is never null.
        return If.notEmpty(value) ? value : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
    }

    /**
     * Reads back the single string that writeToParcel wrote. A failed read is swallowed and leaves
     * value null instead of throwing.
     */
    private StorageId(Parcel in) {
        String tempValue = null;
        try {
            tempValue = in.readString();
        } catch (Exception ignored) {
        }
        this.value = tempValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof StorageId)) {
            return false;
        }
        final StorageId other = (StorageId) o;
        if (!(other instanceof StorageId)) {
            return false;
        }
        final Object this$value = this.value;
        final Object other$value = other.value;
        // Null-safe comparison: two null values match, and a null never matches a non-null value.
        if (this$value == null ? other$value != null : !this$value.equals(other$value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $value = this.value;
        // For a null value, the result is 1 * 59 + 43 = 102; otherwise it is 59 plus the string's
        // hash.
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        return result;
    }

    /**
     * Android uses this creator to rebuild StorageId instances from a Parcel through the private
     * constructor.
     */
    public static final Creator<StorageId> CREATOR = new Creator<StorageId>() {
        @Override
        public StorageId createFromParcel(Parcel in) {
            return new StorageId(in);
        }

        @Override
        public StorageId[] newArray(int size) {
            return new StorageId[size];
        }
    };
}
