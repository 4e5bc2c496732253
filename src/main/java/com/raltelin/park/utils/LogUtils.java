/*
 * Routes all app logging through android.util.Log under the single tag LogUtils, and prefixes each
 * message with the caller's tag in the form tag-->msg. LOGGER is a compile-time constant set to
 * true, so every call logs.
 */
package com.raltelin.park.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "LogUtils";
	/**
	 * Setting this to false silences every method at once.
	 */
	private static final boolean LOGGER = true;

	/**
	 * 使用Log.v输出字符串
	 * 
	 * @param msg
	 *            输出的字符串
	 */
	public static void v(String tag, String msg) {
		if (LOGGER)
			Log.v(TAG, tag + "-->" + msg);
	}

	/**
	 * 使用Log.d输出字符串
	 * 
	 * @param msg
	 *            输出的字符串
	 */
	public static void d(String tag, String msg) {
		if (LOGGER)
			Log.d(TAG, tag + "-->" + msg);
	}

	/**
	 * 使用Log.i输出字符串
	 * 
	 * @param msg
	 *            输出的字符串
	 */
	public static void i(String tag, String msg) {
		if (LOGGER)
			Log.i(TAG, tag + "-->" + msg);
	}

	/**
	 * 使用Log.w输出字符串
	 * 
	 * @param msg
	 *            输出的字符串
	 */
	public static void w(String tag, String msg) {
		if (LOGGER)
			Log.w(TAG, tag + "-->" + msg);
	}

	/**
	 * 使用Log.e输出字符串
	 * 
	 * @param msg
	 *            输出的字符串
	 */
	public static void e(String tag, String msg) {
		if (LOGGER)
			Log.e(TAG, tag + "-->" + msg);
	}

	/**
	 * 在e()方法中添加Throwable参数，则会输出错误信息及执行轨迹
	 * 
	 * @param msg
	 * @param tr
	 */
	public static void e(String tag, String msg, Throwable tr) {
		// Also logs the stack trace of tr.
		if (LOGGER)
			Log.e(TAG, tag + "-->" + msg, tr);
	}

}
