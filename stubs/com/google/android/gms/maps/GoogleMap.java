// Stand-in for the Google Maps SDK (play-services-maps), which draws through Google Play services: this
// machine has none, so under Robolectric the real map never becomes ready. This plain map draws nothing;
// it keeps the markers, paths, areas, circles, tile overlays, style, camera and settings it is given,
// answers the calls the app makes on them, and calls the listeners the app sets, on the main thread as the
// real map does (camera listeners after each camera change, marker/info window listeners on a click).
// Stand-in only, for tests: getMarkers/getPolylines/getPolygons/getCircles/getTileOverlays/getMapStyle/
// getMinZoomPreference/getMaxZoomPreference/getInfoWindowMarker/getInfoWindowView read the map back;
// performMarkerClick/performInfoWindowClick/performMapClick stand for a user's tap.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.ShapeHost;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public class GoogleMap {
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Shapes shapes = new Shapes();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private int nextId;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private float minZoomPreference = MIN_ZOOM, maxZoomPreference = MAX_ZOOM;
    private boolean idlePending, myLocationEnabled;
    private MapStyleOptions mapStyle;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnCircleClickListener onCircleClickListener;
    private OnGroundOverlayClickListener onGroundOverlayClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    // ---- shapes

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(shapes, "m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(shapes, "pl" + nextId++, options);
        polylines.add(polyline);
        return polyline;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(shapes, options);
        polygons.add(polygon);
        return polygon;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(shapes, options);
        circles.add(circle);
        return circle;
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        if (options.getTileProvider() == null) throw new IllegalArgumentException("TileProvider must be specified.");
        TileOverlay overlay = new TileOverlay(shapes, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    public final void clear() {
        shapes.hideInfoWindow(infoWindowMarker);
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        tileOverlays.clear();
    }

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }

    public List<Circle> getCircles() { return new ArrayList<>(circles); }

    public List<TileOverlay> getTileOverlays() { return new ArrayList<>(tileOverlays); }

    public Marker getInfoWindowMarker() { return infoWindowMarker; }

    public View getInfoWindowView() { return infoWindowView; }

    // ---- camera

    public final CameraPosition getCameraPosition() { return camera; }

    public final Projection getProjection() { return new Projection(this); }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /**
     * durationMs is ignored here, while the real map animates over that time.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /** The camera goes there at once; move listeners now, the callback and the idle listener on the main looper. */
    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition p = update.move.apply(this);
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, p.zoom));
        camera = new CameraPosition(p.target, zoom, p.tilt, p.bearing);
        if (onCameraMoveStartedListener != null) {
            // Every camera change reports REASON_DEVELOPER_ANIMATION, including the centring done
            // by performMarkerClick, whereas the real map reports REASON_API_ANIMATION when it
            // centres on a tapped marker.
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        // This is called once per change, whereas the real map calls it repeatedly while an
        // animation runs.
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
        // A given callback always gets onFinish, and onCancel is never called, whereas the real
        // map cancels an animation that another camera change interrupts.
        if (callback != null) main.post(callback::onFinish);
        cameraSettled();
    }

    /** Calls the idle listener once on the main looper, however many moves come before it. */
    void cameraSettled() {
        if (idlePending) return;
        idlePending = true;
        main.post(() -> {
            idlePending = false;
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public void setMinZoomPreference(float zoom) {
        minZoomPreference = zoom;
        if (maxZoomPreference < zoom) maxZoomPreference = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoomPreference = zoom;
        if (minZoomPreference > zoom) minZoomPreference = zoom;
    }

    public void resetMinMaxZoomPreference() {
        minZoomPreference = MIN_ZOOM;
        maxZoomPreference = MAX_ZOOM;
    }

    public float getMinZoomPreference() { return minZoomPreference; }

    public float getMaxZoomPreference() { return maxZoomPreference; }

    int widthPx() {
        int w = view == null ? 0 : view.getWidth();
        return w > 0 ? w : screen().widthPixels;
    }

    int heightPx() {
        int h = view == null ? 0 : view.getHeight();
        return h > 0 ? h : screen().heightPixels;
    }

    /** Before layout the map is taken to fill the screen. */
    private android.util.DisplayMetrics screen() {
        return (view != null ? view.getResources() : android.content.res.Resources.getSystem()).getDisplayMetrics();
    }

    float density() {
        return screen().density;
    }

    // ---- style and settings

    /** Keeps the style; false, as on the real map, when its JSON doesn't parse. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() { return mapStyle; }

    public final UiSettings getUiSettings() { return uiSettings; }

    public final boolean isMyLocationEnabled() { return myLocationEnabled; }

    /**
     * This only sets the flag, whereas the real map throws SecurityException when no location
     * permission has been granted.
     */
    public final void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    // ---- listeners

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public final void setOnCameraIdleListener(OnCameraIdleListener l) { onCameraIdleListener = l; }

    public final void setOnCameraMoveListener(OnCameraMoveListener l) { onCameraMoveListener = l; }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { onCameraMoveStartedListener = l; }

    public final void setOnMapClickListener(OnMapClickListener l) { onMapClickListener = l; }

    public final void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { onInfoWindowClickListener = l; }

    /**
     * This listener and the ones set below it are only stored. Nothing here calls them, since no
     * perform method stands for a long click, a drag, or a tap on a polyline, polygon, circle or
     * ground overlay.
     */
    public final void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener l) { onInfoWindowLongClickListener = l; }

    public final void setOnMarkerDragListener(OnMarkerDragListener l) { onMarkerDragListener = l; }

    public final void setOnPolylineClickListener(OnPolylineClickListener l) { onPolylineClickListener = l; }

    public final void setOnPolygonClickListener(OnPolygonClickListener l) { onPolygonClickListener = l; }

    public final void setOnCircleClickListener(OnCircleClickListener l) { onCircleClickListener = l; }

    public final void setOnGroundOverlayClickListener(OnGroundOverlayClickListener l) { onGroundOverlayClickListener = l; }

    // ---- a user's taps (stand-in only)

    /** A tap on a marker: its listener first; unless that returns true, the info window opens and the camera centres on it. */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) throw new IllegalStateException(marker + " is not shown on the map");
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the open info window. */
    public void performInfoWindowClick() {
        if (infoWindowMarker == null) throw new IllegalStateException("no info window is open");
        if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    /** A tap on the map itself: the open info window closes, then the map click listener. */
    public void performMapClick(LatLng point) {
        shapes.hideInfoWindow(infoWindowMarker);
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /** Removal and info windows of the shapes on this map. */
    private final class Shapes implements ShapeHost {
        @Override public void remove(Object shape) {
            if (shape == infoWindowMarker) hideInfoWindow(infoWindowMarker);
            if (!markers.remove(shape) && !polylines.remove(shape) && !polygons.remove(shape) && !circles.remove(shape)) {
                tileOverlays.remove(shape);
            }
        }

        /** As on the real map: one window at a time; the adapter's window, else its contents, else the title and snippet; none without a title. */
        @Override public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker) || !marker.isVisible()) return;
            View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
            if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
            if (window == null && marker.getTitle() != null && view != null) window = defaultWindow(marker);
            hideInfoWindow(infoWindowMarker);
            if (window == null) return;
            infoWindowMarker = marker;
            infoWindowView = window;
        }

        @Override public void hideInfoWindow(Marker marker) {
            if (marker != null && marker == infoWindowMarker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
        }

        @Override public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }

        private View defaultWindow(Marker marker) {
            LinearLayout window = new LinearLayout(view.getContext());
            window.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(view.getContext());
                snippet.setText(marker.getSnippet());
                window.addView(snippet);
            }
            return window;
        }
    }

    // ---- listener types

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(com.google.android.gms.maps.model.GroundOverlay groundOverlay);
    }
}
