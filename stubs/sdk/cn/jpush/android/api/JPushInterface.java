// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push service; the real SDK
// cannot be had). No push server is contacted: it keeps the state the app gives it (started,
// stopped, alias, tags) in public static fields, which tests read, and answers
// setAliasAndTags with code 0 (success).
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	/** The key of a push's extras (a JSON text) in the intents the push service broadcasts. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** State the app has set; read by tests. */
	public static boolean initialized;
	public static boolean stopped;
	public static String alias;
	public static Set<String> tags;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/**
	 * A null alias or null tags leave the stored value as it is (the app sets the alias and the
	 * tags by separate calls, passing null for the other); an empty alias or set clears it.
	 */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = new LinkedHashSet<String>(newTags);
		}
		if (callback != null) {
			// The callback runs at once, on the caller's thread, before this method returns; the
			// real SDK answers later, from another thread, once its server has replied.
			callback.gotResult(0, alias, tags);
		}
	}
}
