// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): named by android-maps-utils'
// KML renderer, which the app doesn't use.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
}
