package com.raltelin.park.activity;

import com.raltelin.park.TestEnv;
import com.raltelin.park.utils.PreferencesManager;

/**
 * Robolectric takes this class in place of the manifest's MyApplication: the server address is
 * saved as SetUrlActivity saves it before the app starts, so the app talks to the backend
 * replacement from its first request.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		PreferencesManager.getUserCfgInstance(this).edit().putString("url", TestEnv.url()).commit();
		super.onCreate();
	}
}
