// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): a line end's shape, only
// handed on between android-maps-utils' styles and PolylineOptions.
package com.google.android.gms.maps.model;

public class Cap {
}
