// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): a point in degrees,
// latitude clamped to [-90, 90], longitude wrapped to [-180, 180), as the real class keeps them.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.ReflectedParcelable;

public final class LatLng implements ReflectedParcelable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.longitude = -180.0 <= longitude && longitude < 180.0
                ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }

    @Override public boolean equals(Object o) {
        return o instanceof LatLng l && Double.doubleToLongBits(latitude) == Double.doubleToLongBits(l.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(l.longitude);
    }

    @Override public int hashCode() { return 31 * Double.hashCode(latitude) + Double.hashCode(longitude); }

    @Override public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }

    @Override public int describeContents() { return 0; }

    /**
     * This writes just the two doubles, whereas the real class writes a safe-parcel layout with a
     * header and field ids, so the two parcel formats differ.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<>() {
        @Override public LatLng createFromParcel(Parcel in) { return new LatLng(in.readDouble(), in.readDouble()); }
        @Override public LatLng[] newArray(int size) { return new LatLng[size]; }
    };
}
