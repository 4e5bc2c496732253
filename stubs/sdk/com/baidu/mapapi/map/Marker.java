// Stand-in for the Baidu Map SDK's marker (com.baidu.mapapi.map.Marker): keeps its icon and the
// extra-info Bundle the app attaches.
package com.baidu.mapapi.map;

import android.os.Bundle;

public final class Marker extends Overlay {

    private BitmapDescriptor icon;
    private Bundle extraInfo;

    Marker(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
