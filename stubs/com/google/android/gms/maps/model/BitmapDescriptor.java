// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): a marker image, kept as
// given (a bitmap or a drawable resource id) so a test can read it back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in only: the bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() { return bitmap; }

    /** Stand-in only: the resource id given to fromResource, else 0. */
    public int getResourceId() { return resourceId; }
}
