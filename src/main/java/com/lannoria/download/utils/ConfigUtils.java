/*
 * Opens private shared preferences under one fixed name through whatever context the caller passes
 * in.
 */
package com.lannoria.download.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUtils {
	public static final String PREFERENCE_NAME = "lannoria_download";

	/**
	 * 正在下载的任务，值为下载地址
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
