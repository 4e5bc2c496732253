// Stand-in for the Baidu Map SDK's marker description (com.baidu.mapapi.map.MarkerOptions). The
// stand-in map draws nothing, so only the icon is kept; position and title are taken and dropped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        // Nothing is checked here; the real SDK rejects a marker with no position or icon.
        return new Marker(icon);
    }
}
