/*
 * Tracks one downloaded update package on external storage. createFile sets the shared static
 * updateDir and updateFile, and getUpdateFileSize and getUpdateFileVersionName then read that same
 * file, so createFile must run first. isCreateFileSucess records whether storage was mounted and
 * the file could be created.
 */
package com.raltelin.park.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.raltelin.park.activity.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * 更新文件路径
	 */
	public static File updateDir = null;
	public static File updateFile = null;
	public static final String ydtApplication = "ydtUpdateApplication";

	public static boolean isCreateFileSucess;

	/**
	 * 创建文件  第一个参数文件名字：不用加.apk，第二个是文件版本号 
	 * @param app_name 文件的名字 如:test.apk 就传入test
	 * @param app_version 文件版本号
	 */
	public static void createFile(String app_name, String app_version) {
		// When external storage is not mounted, nothing is built and updateFile keeps its earlier
		// value.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			isCreateFileSucess = true;

			updateDir = new File(Environment.getExternalStorageDirectory()
					+ "/" + ydtApplication + "/");
			// Example: createFile("park", "2.1") gives ydtUpdateApplication/park2.1.apk under
			// external storage, because name and version are joined with no separator.
			updateFile = new File(updateDir + "/"
					+ app_name + app_version +  ".apk");

			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					isCreateFileSucess = false;
					e.printStackTrace();
				}
			}

		} else {
			isCreateFileSucess = false;
		}

	}

	/**
	 * 获取更新文件大小
	 * @return
	 * @throws Exception
	 */
	public static long getUpdateFileSize() throws Exception {

		long size = 0;
		// The size is whatever available() reports on a fresh stream, used here as the file
		// length; a missing file is created empty and 0 is returned.
		if (updateFile.exists()) {
			try (FileInputStream fis = new FileInputStream(updateFile)) {
				size = fis.available();
			}
		} else {
			 updateFile.createNewFile();
			LogUtils.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 获取下载的应用的versionName
	 * 
	 * @return null when the file is no readable package, e.g. an empty or partly downloaded one
	 */
	public static String getUpdateFileVersionName() {
		PackageManager packageManager = MyApplication.getInstance()
				.getPackageManager();
		// Reads the archive's manifest without installing the package.
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
				updateFile.toString(), PackageManager.GET_ACTIVITIES);
		return packageInfo == null ? null : packageInfo.versionName;
	}

}
