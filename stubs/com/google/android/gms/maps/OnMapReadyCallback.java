// Stand-in for the Google Maps SDK (play-services-maps, see GoogleMap.java): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
