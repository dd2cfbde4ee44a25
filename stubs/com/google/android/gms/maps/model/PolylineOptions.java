// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): how a path is to look.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10f;
    float zIndex;
    boolean visible = true, geodesic, clickable;
    /**
     * Caps start as null and a null cap is kept here; the SDK's PolylineOptions starts both as a
     * ButtCap and throws on a null cap.
     */
    Cap startCap, endCap;
    List<PatternItem> pattern;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolylineOptions color(int color) { this.color = color; return this; }

    public PolylineOptions width(float width) { this.width = width; return this; }

    public PolylineOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public PolylineOptions visible(boolean visible) { this.visible = visible; return this; }

    public PolylineOptions geodesic(boolean geodesic) { this.geodesic = geodesic; return this; }

    public PolylineOptions clickable(boolean clickable) { this.clickable = clickable; return this; }

    public PolylineOptions startCap(Cap cap) { startCap = cap; return this; }

    public PolylineOptions endCap(Cap cap) { endCap = cap; return this; }

    public PolylineOptions pattern(List<PatternItem> pattern) { this.pattern = pattern; return this; }

    public List<LatLng> getPoints() { return points; }

    public int getColor() { return color; }

    public float getWidth() { return width; }

    public float getZIndex() { return zIndex; }

    public boolean isVisible() { return visible; }

    public boolean isGeodesic() { return geodesic; }

    public boolean isClickable() { return clickable; }

    public Cap getStartCap() { return startCap; }

    public Cap getEndCap() { return endCap; }

    public List<PatternItem> getPattern() { return pattern; }
}
