// Stand-in for the Baidu Map SDK's map controller (com.baidu.mapapi.map.BaiduMap). It renders
// nothing: it keeps the overlays, listeners and camera (MapStatus) the app hands it, so the app's
// code runs and a run can read what the app put on the map; the my-location layer draws nothing,
// so its settings are not kept. A camera change is applied at once and reported to the
// status-change listener (start, change, finish).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    // The map opens on a fixed view until the app moves it.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap() {
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public final void clear() {
        overlays.clear();
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    /** The stand-in does not animate: the duration is ignored and the change lands at once. */
    public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
        applyStatus(update);
    }

    private void applyStatus(MapStatusUpdate update) {
        MapStatus before = mapStatus;
        LatLng target = update.target != null ? update.target : before.target;
        float zoom = update.zoom != null ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)) : before.zoom;
        // The listener runs inside the animateMapStatus call, before it returns, once for each
        // stage; the real map reports while the camera moves, after the call has returned.
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(before);
        }
        mapStatus = new MapStatus(target, zoom);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(mapStatus);
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public final MapStatus getMapStatus() {
        return mapStatus;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public final void setMyLocationData(MyLocationData data) {
    }

    // ---- What the user does on the map, and what is on it (for a run that has no screen) ----

    /** The overlays on the map now, in the order they were added. */
    public final List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /**
     * The user taps a marker on the map: the marker click listener gets it. Returns what the
     * listener returns (false when there is none or the marker is not on the map).
     */
    public final boolean performMarkerClick(Marker marker) {
        if (markerClickListener == null || !overlays.contains(marker)) {
            return false;
        }
        return markerClickListener.onMarkerClick(marker);
    }

    /** The user taps the map away from any marker. */
    public final void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
