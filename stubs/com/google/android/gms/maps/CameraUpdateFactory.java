// Stand-in for the Google Maps SDK (play-services-maps, see GoogleMap.java): camera moves. Bounds are fitted
// in Web Mercator into the map view less the padding, as the real map does (no tilt or bearing).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(target, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
        });
    }

    /** The highest zoom at which the bounds fit the map view less padding pixels on every side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            if (east < west) east += 1;
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            double widthDp = Math.max(1, map.widthPx() - 2 * padding) / map.density();
            double heightDp = Math.max(1, map.heightPx() - 2 * padding) / map.density();
            double zoom = Math.min(log2(widthDp / (256 * (east - west))), log2(heightDp / (256 * (south - north))));
            LatLng center = new LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2));
            return new CameraPosition(center, (float) Math.min(zoom, GoogleMap.MAX_ZOOM), 0f, 0f);
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
