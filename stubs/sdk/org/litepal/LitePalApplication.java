// Stand-in for LitePal's org.litepal.LitePalApplication (the LitePal library is not served).
// initialize(Context) gives the replacement's DataSupport the context its SQLite database lives in.
package org.litepal;

import android.content.Context;

public class LitePalApplication {

	/**
	 * Unlike LitePal's LitePalApplication, which extends Application and can be the app's
	 * application class, this is a plain holder, so the context is null until initialize is
	 * called.
	 */
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}
}
