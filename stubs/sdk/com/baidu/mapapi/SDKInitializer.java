// Stand-in for the Baidu Map SDK's initializer (com.baidu.mapapi.SDKInitializer). There is no
// native engine to load: it only keeps the application context, where the offline map stand-in
// stores which city maps are on the device.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it ran. */
    public static Context getContext() {
        return appContext;
    }
}
