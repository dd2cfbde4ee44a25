// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java); no real class: the map
// a marker, path, polygon, circle or tile overlay belongs to, told when one is removed or a marker's
// info window opens or closes.
package com.google.android.gms.maps.model;

public interface ShapeHost {
    void remove(Object shape);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
