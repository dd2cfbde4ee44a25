// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): a marker on the map,
// keeping everything it is given; a test reads it back (getIcon, getAnchorU/V are stand-in only).
package com.google.android.gms.maps.model;

/**
 * Marker has no equals or hashCode here, so two Marker objects are equal only if they are the same
 * object; the SDK's Marker overrides both to compare the marker they stand for.
 */
public class Marker {
    private final ShapeHost map;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float alpha, anchorU, anchorV, infoWindowAnchorU, infoWindowAnchorV, rotation, zIndex;
    private boolean visible, flat, draggable;
    private Object tag;

    public Marker(ShapeHost map, String id, MarkerOptions o) {
        this.map = map;
        this.id = id;
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
        alpha = o.alpha;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        infoWindowAnchorU = o.infoWindowAnchorU;
        infoWindowAnchorV = o.infoWindowAnchorV;
        rotation = o.rotation;
        zIndex = o.zIndex;
        visible = o.visible;
        flat = o.flat;
        draggable = o.draggable;
    }

    public String getId() { return id; }

    public void remove() { map.remove(this); }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public float getAlpha() { return alpha; }

    public void setAlpha(float alpha) { this.alpha = alpha; }

    public float getAnchorU() { return anchorU; }

    public float getAnchorV() { return anchorV; }

    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }

    public void setInfoWindowAnchor(float u, float v) { infoWindowAnchorU = u; infoWindowAnchorV = v; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) map.hideInfoWindow(this);
    }

    public boolean isFlat() { return flat; }

    public void setFlat(boolean flat) { this.flat = flat; }

    public boolean isDraggable() { return draggable; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public void showInfoWindow() { map.showInfoWindow(this); }

    public void hideInfoWindow() { map.hideInfoWindow(this); }

    public boolean isInfoWindowShown() { return map.isInfoWindowShown(this); }

    @Override public String toString() { return "Marker{" + id + " " + position + " title=" + title + " tag=" + tag + "}"; }
}
