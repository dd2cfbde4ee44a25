// Stand-in for the Google Maps SDK (play-services-maps, see GoogleMap.java): what the map view shows, in
// Web Mercator (256 dp tiles, world width 256 * 2^zoom dp) around the camera target, without tilt or bearing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        CameraPosition c = map.getCameraPosition();
        double world = 256 * Math.pow(2, c.zoom);
        double halfWidth = map.widthPx() / map.density() / 2 / world;
        double halfHeight = map.heightPx() / map.density() / 2 / world;
        double cx = x(c.target.longitude), cy = y(c.target.latitude);
        double west = halfWidth >= 0.5 ? -180 : lng(cx - halfWidth);
        double east = halfWidth >= 0.5 ? 180 - 1e-9 : lng(cx + halfWidth);
        double north = lat(Math.max(0, cy - halfHeight)), south = lat(Math.min(1, cy + halfHeight));
        LatLng nearLeft = new LatLng(south, west), nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west), farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** Longitude to a fraction of the world's width, 0 at -180. */
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    /** Latitude to a fraction of the world's height, 0 at the top. */
    static double y(double lat) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
