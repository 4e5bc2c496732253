/*
 * Application subclass whose onCreate only runs the framework's own setup.
 */
package com.raltelin.park.base;

import android.app.Application;

public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
