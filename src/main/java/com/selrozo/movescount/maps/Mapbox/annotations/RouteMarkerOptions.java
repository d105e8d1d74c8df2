/*
 * Builder and Parcelable for route markers: it holds position, icon, title, snippet and an Integer
 * index, and getMarker copies them onto one RouteMarker created with the options, so every call
 * returns that same object, updated. writeToParcel and the Parcel constructor share one field
 * order, and equals and hashCode both use the four base fields but not the index.
 */
package com.selrozo.movescount.maps.Mapbox.annotations;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class RouteMarkerOptions extends BaseMarkerOptions<RouteMarker, RouteMarkerOptions> {
    /**
     * Built while this object is still being constructed, so the marker's index starts as null;
     * getMarker is what brings it up to date.
     */
    private RouteMarker marker = new RouteMarker(this);

    public Integer index;

    public RouteMarkerOptions() {
    }

    @Override
    public RouteMarkerOptions getThis() {
        return this;
    }

    @Override
    public RouteMarker getMarker() {
        marker.setPosition(position);
        marker.setIcon(icon);
        marker.setTitle(title);
        marker.setSnippet(snippet);
        // Copied here because the marker's constructor ran before any index was assigned.
        marker.index = index;
        return marker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(position, flags);
        dest.writeString(snippet);
        // A presence byte of 1 or 0 tells the reader whether an icon id and bitmap follow.
        dest.writeByte((byte) (icon != null ? 1 : 0));
        if (icon != null) {
            dest.writeString(icon.getId());
            dest.writeParcelable(icon.getBitmap(), flags);
        }
        dest.writeString(title);
        // writeValue also takes an index that was never set.
        dest.writeValue(index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RouteMarkerOptions that = (RouteMarkerOptions) o;

        if (position != null ? !position.equals(that.position) : that.position != null) {
            return false;
        }
        if (snippet != null ? !snippet.equals(that.snippet) : that.snippet != null) {
            return false;
        }
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) {
            return false;
        }
        // Two options that differ only in index compare equal.
        return !(title != null ? !title.equals(that.title) : that.title != null);

    }

    @Override
    public int hashCode() {
        // With all four fields null the result goes 31, 961, 29791 and finally 923521; int
        // overflow wraps silently for large hashes.
        int result = 31 + (position != null ? position.hashCode() : 0);
        result = 31 * result;
        result = (result + (snippet != null ? snippet.hashCode() : 0));
        result = 31 * result;
        result = (result + (icon != null ? icon.hashCode() : 0));
        result = 31 * result;
        result = (result + (title != null ? title.hashCode() : 0));
        return result;
    }

    // Reads the fields in the order written by writeToParcel.
    protected RouteMarkerOptions(Parcel in) {
        position(in.<LatLng>readParcelable(LatLng.class.getClassLoader()));
        snippet(in.readString());
        // The id and bitmap are read only when the flag byte is nonzero, matching the conditional
        // write.
        if (in.readByte() != 0) {
            icon(IconFactory.recreate(in.readString(), in.<Bitmap>readParcelable(Bitmap.class.getClassLoader())));
        }
        title(in.readString());
        index = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild options from a parcel through the protected constructor;
     * newArray returns an array of nulls.
     */
    public static final Creator<RouteMarkerOptions> CREATOR
            = new Creator<RouteMarkerOptions>() {
        public RouteMarkerOptions createFromParcel(Parcel in) {
            return new RouteMarkerOptions(in);
        }

        public RouteMarkerOptions[] newArray(int size) {
            return new RouteMarkerOptions[size];
        }
    };
}
