/*
 * Keeps one process-wide list of activities so that a flow can close several screens at once.
 * getInstance creates the list lazily under a lock.
 */
package com.raltelin.park.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录/注册流程中的界面登记处: exit 只关闭在这里登记过的界面, 不结束进程
 */
public class CloseActivityApplication {

	private static CloseActivityApplication instance;

	/**
	 * Holds strong references until exit clears them, so a screen that finished by other means
	 * stays listed until then.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	private CloseActivityApplication() {
	}

	public static synchronized CloseActivityApplication getInstance() {
		if (instance == null) {
			instance = new CloseActivityApplication();
		}
		return instance;
	}

	/**
	 * 登记界面, 已登记的不重复添加
	 */
	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭所有登记过的界面并清空登记
	 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
