/*
 * Hosts the turn-by-turn guidance screen. onCreate asks the BNRouteGuideManager singleton for the
 * guidance view and shows it, and back presses and destruction are forwarded to that same manager.
 */
package com.raltelin.park.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * 导航界面: 算路成功后由 HomeFragment 打开 (extra "routeplannode" 为路线起点), 显示导航 SDK
 * 给出的诱导视图; 返回键交给 SDK 结束导航, 导航结束时关闭界面。
 */
public class BDGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = BNRouteGuideManager.getInstance().onCreate(this,
				new BNRouteGuideManager.OnNavigationListener() {
					@Override
					public void onNaviGuideEnd() {
						finish();
					}
				});
		setContentView(view);
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly. The screen closes only when the SDK reports
		// the end through onNaviGuideEnd.
		BNRouteGuideManager.getInstance().onBackPressed(false);
	}

	@Override
	protected void onDestroy() {
		BNRouteGuideManager.getInstance().onDestroy();
		super.onDestroy();
	}
}
