// Stand-in for the JPush SDK's cn.jpush.android.api.InstrumentedActivity (push service; the real
// SDK cannot be had). A plain Activity the app's splash screen extends.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
