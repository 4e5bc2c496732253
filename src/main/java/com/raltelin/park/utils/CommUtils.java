/*
 * Gathers static helpers that read package and device information and format times for display.
 */
package com.raltelin.park.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设备信息与时间格式
 */
public class CommUtils {

	/**
	 * 已安装版本的 versionName
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备标识 (ANDROID_ID); 没有时为空字符串
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 设备序列号
	 */
	public static String getSN(Context context) {
		return Build.SERIAL == null ? "" : Build.SERIAL;
	}

	/**
	 * 屏幕宽度 (px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 毫秒时间戳转 "yyyy-MM-dd HH:mm"
	 */
	public static String timeStamp2Simple(long time) {
		// A new formatter is made on every call, since SimpleDateFormat is not thread-safe. The
		// output uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 毫秒时间戳转日期
	 */
	public static Date timeStamp2DateTime(long time) {
		return new Date(time);
	}

	/**
	 * 停车时长, 例如 "1天2小时5分钟"、"2小时5分钟"、"5分钟"; 未离场 (checkOut 为 0) 时算到现在
	 */
	public static String timeLong(long checkIn, long checkOut) {
		long end = checkOut == 0 ? System.currentTimeMillis() : checkOut;
		// Minutes are truncated, so a 59-second span gives 0 and "0分钟". Example: 1565 minutes
		// gives day 1565/1440 = 1, hour (1565/60) % 24 = 26 % 24 = 2 and minute 5, which prints
		// "1天2小时5分钟".
		long total = (end - checkIn) / (60 * 1000);
		long day = total / (60 * 24);
		long hour = (total / 60) % 24;
		long minute = total % 60;
		// A zero middle unit is still printed when a larger one is present, so 1440 minutes shows
		// "1天0小时0分钟".
		if (day > 0) {
			return day + "天" + hour + "小时" + minute + "分钟";
		} else if (hour > 0) {
			return hour + "小时" + minute + "分钟";
		}
		return minute + "分钟";
	}
}
