// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), a device: on
// start() it reports one GPS fix to the registered listeners, posted to the main thread. The
// position is a run setting, read at each start(): Java system properties baidu.location.lat and
// baidu.location.lng (degrees, bd09ll); by default a fixed point in Foshan's Chancheng district,
// where the backend replacement's parks lie (stubs/server/java/parkserver/parks.json).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String LAT_PROPERTY = "baidu.location.lat";
    public static final String LNG_PROPERTY = "baidu.location.lng";
    static final double DEFAULT_LAT = 23.0262;
    static final double DEFAULT_LNG = 113.1250;

    /** Loc type of a satellite fix. */
    private static final int TYPE_GPS_LOCATION = 61;
    private static final float GPS_RADIUS_METRES = 10f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    /**
     * The context is ignored; the real client uses it to reach the device's location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** The stand-in device's fix does not depend on the settings, so they are not kept. */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final BDLocation location = new BDLocation(
                Double.parseDouble(System.getProperty(LAT_PROPERTY, String.valueOf(DEFAULT_LAT))),
                Double.parseDouble(System.getProperty(LNG_PROPERTY, String.valueOf(DEFAULT_LNG))),
                TYPE_GPS_LOCATION, GPS_RADIUS_METRES);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A client stopped before the fix arrived reports nothing.
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
