// Stand-in for the Baidu Map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor). Nothing
// is rasterised: it keeps what it was made from, a drawable resource id or a view, so a run can
// tell which icon a marker shows.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

    private final int resourceId;
    /**
     * The view itself, not the bitmap the real SDK draws from it at once.
     */
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** The drawable resource it was made from, or 0 when made from a view. */
    public int getResourceId() {
        return resourceId;
    }

    /** The view it was made from, or null when made from a resource. */
    public View getView() {
        return view;
    }
}
