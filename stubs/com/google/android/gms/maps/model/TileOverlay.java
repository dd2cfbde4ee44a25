// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): a tile layer on the map.
// It draws nothing: getTileProvider (stand-in only) lets a test ask for the tiles the map would show;
// getTileCacheClears (stand-in only) counts clearTileCache calls.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final ShapeHost map;
    private final TileProvider tileProvider;
    private boolean fadeIn, visible;
    private float transparency, zIndex;
    private int tileCacheClears;

    public TileOverlay(ShapeHost map, TileOverlayOptions o) {
        this.map = map;
        tileProvider = o.tileProvider;
        fadeIn = o.fadeIn;
        visible = o.visible;
        transparency = o.transparency;
        zIndex = o.zIndex;
    }

    public void remove() { map.remove(this); }

    public void clearTileCache() { tileCacheClears++; }

    public int getTileCacheClears() { return tileCacheClears; }

    public TileProvider getTileProvider() { return tileProvider; }

    public boolean getFadeIn() { return fadeIn; }

    public void setFadeIn(boolean fadeIn) { this.fadeIn = fadeIn; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public float getTransparency() { return transparency; }

    public void setTransparency(float transparency) { this.transparency = transparency; }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
}
