/*
 * Picks a root path for files: external storage when it is mounted, otherwise the data directory.
 */
package com.dalredex.utils;

import android.os.Environment;

public class CommonUtil {

	public static boolean hasSDCard() {
		// Only the fully mounted state counts; read-only or unmounted storage is treated as
		// absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 有 SD 卡时为其根目录，否则为数据目录；以 "/" 结尾
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// On the usual /data directory this gives "/data/data/".
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
