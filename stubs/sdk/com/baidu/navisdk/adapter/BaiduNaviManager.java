// Stand-in for the Baidu navigation SDK's engine (com.baidu.navisdk.adapter.BaiduNaviManager).
// init() sets the engine up in <sdcard path>/<app folder> (the folder must exist or be
// creatable, else initFailed) and answers through the app's NaviInitListener. launchNavigator()
// plans a route between the first and last node: with the engine set up and both ends valid
// (finite, in range, not 0,0) the plan succeeds, the route is kept for BNRouteGuideManager and
// the app's RoutePlanListener gets onJumpToNavigator; otherwise it gets onRoutePlanFailed.
// Answers are posted to the main thread.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

    private static BaiduNaviManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialised;
    private List<BNRoutePlanNode> route;

    private BaiduNaviManager() {
    }

    public static synchronized BaiduNaviManager getInstance() {
        if (instance == null) {
            instance = new BaiduNaviManager();
        }
        return instance;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName,
                     final NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback) {
        listener.initStart();
        File folder = sdcardRootPath == null || appFolderName == null ? null : new File(sdcardRootPath, appFolderName);
        final boolean ok = folder != null && (folder.isDirectory() || folder.mkdirs());
        initialised = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    // The key check is a licence server's: the stand-in always refuses it. The
                    // engine itself still starts, as the app's code does not wait on the key.
                    listener.onAuthResult(1, "no key server");
                    listener.initSuccess();
                } else {
                    listener.initFailed();
                }
            }
        });
    }

    /** Returns whether a route was planned; the listener hears the outcome either way. */
    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                   boolean gpsNavigation, final RoutePlanListener listener) {
        final boolean ok = initialised && nodes != null && nodes.size() >= 2
                && valid(nodes.get(0)) && valid(nodes.get(nodes.size() - 1));
        if (ok) {
            route = new ArrayList<BNRoutePlanNode>(nodes);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return ok;
    }

    private static boolean valid(BNRoutePlanNode node) {
        if (node == null) {
            return false;
        }
        double lat = node.getLatitude();
        double lng = node.getLongitude();
        boolean zero = Math.abs(lat) < 1e-6 && Math.abs(lng) < 1e-6;
        return !zero && lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    /** The last planned route (start first), or null before any plan succeeded. */
    List<BNRoutePlanNode> getRoute() {
        return route;
    }

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }
}
