/*
 * Gives every screen a common shape and navigation helpers: two abstract hooks for finding views
 * and attaching listeners, shortcuts that start another screen by class with optional extras, and
 * a finish that plays the back animation.
 */
package com.raltelin.park.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltelin.park.R;

/**
 * Base of the app's screens. Each subclass calls setContentView and then its own initViews and
 * initEvents from onCreate, so the base onCreate does not call them.
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 查找控件 */
	protected abstract void initViews();

	/** 设置监听 */
	protected abstract void initEvents();

	/**
	 * 打开界面
	 */
	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/**
	 * 打开界面, bundle 作为 intent 的 extras 传过去(如 LoginActivity 读取的 "className")
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 关闭界面, 带返回动画
	 */
	public void finishActivity(Activity activity) {
		activity.finish();
		// The override is applied right after finish, when it takes effect for the closing screen.
		activity.overridePendingTransition(R.anim.enter_activity_left_in,
				R.anim.exit_activity_right_out);
	}
}
