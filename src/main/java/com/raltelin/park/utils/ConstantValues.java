/*
 * Holds the local database name, table name and schema version, and the folder for downloaded
 * APKs.
 */
package com.raltelin.park.utils;

import android.os.Environment;

public class ConstantValues {
	// 数据库名字
	public static String DB_NAME = "Parking";
	// 表名字
	public static String TABLE_NAME = "Parklist";
	// 版本号
	/**
	 * 当没有新版本数据库时数据库从低版本递增升级到高版本
	 * **/
	public static int DB_VERSION = 6;
	/**
	 * Computed once from the external storage root when the class loads.
	 */
	public final static String downloadApkDir = Environment
			.getExternalStorageDirectory() + "/ydt/download/";

}
