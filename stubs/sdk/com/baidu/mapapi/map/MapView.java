// Stand-in for the Baidu Map SDK's map view (com.baidu.mapapi.map.MapView): a plain FrameLayout,
// usable from a layout by its class name. Like the SDK's view it holds four children (the map
// surface, the logo, the zoom controls, the scale bar), which the app may remove; it draws no
// map. getMap() gives the BaiduMap that keeps what the app puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private View zoomControls;

    /**
     * This works before SDKInitializer.initialize has run; the real MapView cannot be made until
     * it has.
     */
    public MapView(Context context) {
        super(context);
        addChildren(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addChildren(context);
    }

    private void addChildren(Context context) {
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView logo = new TextView(context);
        logo.setText("map");
        logo.setTextColor(Color.DKGRAY);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        TextView zoom = new TextView(context);
        zoom.setText("+ / -");
        zoom.setTextColor(Color.BLACK);
        zoom.setBackgroundColor(Color.WHITE);
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        zoomControls = zoom;

        View scale = new View(context);
        scale.setBackgroundColor(Color.DKGRAY);
        addView(scale, new LayoutParams(40 * dp, 2 * dp, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public final BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    // Nothing is rendered, so there is nothing to pause, resume or release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
