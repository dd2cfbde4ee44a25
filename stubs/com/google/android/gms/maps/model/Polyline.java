// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): a path on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final ShapeHost map;
    private final String id;
    private List<LatLng> points;
    private int color;
    private float width, zIndex;
    private boolean visible, geodesic, clickable;
    private List<PatternItem> pattern;
    private Object tag;

    /**
     * The options' caps are not copied, and there is no getStartCap, getEndCap or setPattern here,
     * unlike the SDK's Polyline.
     */
    public Polyline(ShapeHost map, String id, PolylineOptions o) {
        this.map = map;
        this.id = id;
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        zIndex = o.zIndex;
        visible = o.visible;
        geodesic = o.geodesic;
        clickable = o.clickable;
        pattern = o.pattern;
    }

    public String getId() { return id; }

    public void remove() { map.remove(this); }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public float getWidth() { return width; }

    public void setWidth(float width) { this.width = width; }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isGeodesic() { return geodesic; }

    public void setGeodesic(boolean geodesic) { this.geodesic = geodesic; }

    public boolean isClickable() { return clickable; }

    public void setClickable(boolean clickable) { this.clickable = clickable; }

    public List<PatternItem> getPattern() { return pattern; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }
}
