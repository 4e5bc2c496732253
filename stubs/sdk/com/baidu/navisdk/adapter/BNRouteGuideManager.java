// Stand-in for the Baidu navigation SDK's turn-by-turn guide (com.baidu.navisdk.adapter
// .BNRouteGuideManager), used by the app's guide screen. It draws no guidance: onCreate() gives a
// plain view naming the destination of the route BaiduNaviManager last planned; onBackPressed()
// ends the guidance, which the listener hears as onNaviGuideEnd().
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class BNRouteGuideManager {

    private static BNRouteGuideManager instance;

    private OnNavigationListener listener;

    private BNRouteGuideManager() {
    }

    public static synchronized BNRouteGuideManager getInstance() {
        if (instance == null) {
            instance = new BNRouteGuideManager();
        }
        return instance;
    }

    public View onCreate(Activity activity, OnNavigationListener listener) {
        this.listener = listener;
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoute();
        if (route == null) {
            view.setText("—");
        } else {
            BNRoutePlanNode end = route.get(route.size() - 1);
            view.setText(end.getName() != null ? end.getName() : end.getLatitude() + ", " + end.getLongitude());
        }
        return view;
    }

    public void onBackPressed(boolean fromUser) {
        if (listener != null) {
            OnNavigationListener l = listener;
            listener = null;
            l.onNaviGuideEnd();
        }
    }

    public void onDestroy() {
        listener = null;
    }

    public interface OnNavigationListener {
        void onNaviGuideEnd();
    }
}
