// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): a circle on the map.
package com.google.android.gms.maps.model;

public final class Circle {
    private final ShapeHost map;
    private LatLng center;
    private double radius;
    private float strokeWidth, zIndex;
    private int strokeColor, fillColor;
    private boolean visible, clickable;
    private Object tag;

    public Circle(ShapeHost map, CircleOptions o) {
        this.map = map;
        center = o.center;
        radius = o.radius;
        strokeWidth = o.strokeWidth;
        zIndex = o.zIndex;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        visible = o.visible;
        clickable = o.clickable;
    }

    public void remove() { map.remove(this); }

    public LatLng getCenter() { return center; }

    public void setCenter(LatLng center) { this.center = center; }

    public double getRadius() { return radius; }

    public void setRadius(double radius) { this.radius = radius; }

    public float getStrokeWidth() { return strokeWidth; }

    public int getStrokeColor() { return strokeColor; }

    public int getFillColor() { return fillColor; }

    public float getZIndex() { return zIndex; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isClickable() { return clickable; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }
}
