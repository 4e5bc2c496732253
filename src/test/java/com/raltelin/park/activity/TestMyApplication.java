/*
 * Clears PreferencesManager's static file handles by reflection, resets what the pay SDK classes
 * answer, and stores TestEnv.url() as the server address before MyApplication.onCreate reads it.
 * onTerminate cancels and stops the Volley queue so no pending answer reaches a later test.
 */
package com.raltelin.park.activity;

import com.alipay.sdk.app.PayTask;
import com.raltelin.park.TestEnv;
import com.raltelin.park.utils.PreferencesManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;

/**
 * Robolectric takes this class in place of the manifest's MyApplication: the server address is
 * saved as SetUrlActivity saves it before the app starts, so the app talks to the backend
 * replacement from its first request.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		// PreferencesManager keeps the files it opened in static fields, which outlive a test;
		// each test starts the app with fresh ones, as a new install does.
		for (String name : new String[] { "userPreferences", "parkPreferences", "cfgPreferences" }) {
			try {
				Field field = PreferencesManager.class.getDeclaredField(name);
				field.setAccessible(true);
				// The fields are static, so the receiver is null; setting them to null makes
				// PreferencesManager open the files again.
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// The billing stand-ins answer unpaid again, whatever an earlier test set.
		PayTask.nextResultStatus = PayTask.STATUS_CANCELLED;
		WXAPIFactory.nextPayErrCode = WXAPIFactory.ERR_USER_CANCEL;
		// commit writes before super.onCreate, so the app finds the address on its first read.
		PreferencesManager.getUserCfgInstance(this).edit().putString("url", TestEnv.url()).commit();
		super.onCreate();
	}

	/** At a test's end its requests still on the way are cancelled, so no later test gets their answers. */
	@Override
	public void onTerminate() {
		// A filter that accepts every request cancels them all before the queue stops.
		getVolleyInstance().cancelAll(request -> true);
		getVolleyInstance().stop();
		super.onTerminate();
	}
}
