// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): named by android-maps-utils'
// MarkerManager; the app adds only plain markers.
package com.google.android.gms.maps.model;

public class AdvancedMarkerOptions extends MarkerOptions {
}
