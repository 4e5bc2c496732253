// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (analytics; the real
// SDK cannot be had). Nothing is reported anywhere: page start and end are accepted and dropped.
package com.umeng.analytics;

public class MobclickAgent {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
