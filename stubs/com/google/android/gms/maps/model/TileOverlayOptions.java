// Stand-in for the Google Maps SDK (play-services-maps, see ../GoogleMap.java): how a tile overlay is to look.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;
    boolean fadeIn = true, visible = true;
    float transparency, zIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) { this.tileProvider = tileProvider; return this; }

    public TileOverlayOptions fadeIn(boolean fadeIn) { this.fadeIn = fadeIn; return this; }

    public TileOverlayOptions visible(boolean visible) { this.visible = visible; return this; }

    /**
     * Any value is kept here; the SDK throws IllegalArgumentException outside 0 to 1.
     */
    public TileOverlayOptions transparency(float transparency) { this.transparency = transparency; return this; }

    public TileOverlayOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public TileProvider getTileProvider() { return tileProvider; }
}
