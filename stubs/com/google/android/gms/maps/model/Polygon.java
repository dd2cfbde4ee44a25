// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): an area on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points, holes and colours are fixed here once built; the SDK's Polygon also has setPoints,
 * setHoles, setFillColor and setStrokeColor.
 */
public final class Polygon {
    private final ShapeHost map;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int fillColor, strokeColor;
    private float zIndex;
    private boolean visible, clickable;

    public Polygon(ShapeHost map, PolygonOptions o) {
        this.map = map;
        points = new ArrayList<>(o.points);
        holes = new ArrayList<>(o.holes);
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        zIndex = o.zIndex;
        visible = o.visible;
        clickable = o.clickable;
    }

    public void remove() { map.remove(this); }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public List<List<LatLng>> getHoles() { return new ArrayList<>(holes); }

    public int getFillColor() { return fillColor; }

    public int getStrokeColor() { return strokeColor; }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isClickable() { return clickable; }

    public void setClickable(boolean clickable) { this.clickable = clickable; }
}
