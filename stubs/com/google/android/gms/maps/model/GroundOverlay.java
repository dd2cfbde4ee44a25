// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): named by android-maps-utils'
// overlay manager; the app adds no ground overlays.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private GroundOverlay() {}

    public void remove() {}

    public void setVisible(boolean visible) {}
}
