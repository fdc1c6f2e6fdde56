/*
 * Holds the download folder path, read from external storage once when the class loads.
 */
package com.lannoria.download.utils;

import android.os.Environment;

public class StorageUtils {
	/** 更新包下载目录 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/365you/download";
}
