/*
 * Gives one shared instance that reads and writes string and boolean settings in one preferences
 * file. Storage is chosen again on every call: the ZenContext folder on the card when it is
 * mounted, otherwise the app's own preferences. So values saved in one state are not seen in the
 * other.
 */
package com.lannoria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannoria.android.ZenContext;
import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaPlatform;

/**
 * sdk的存储：有sd卡时存在各游戏共用的sd卡目录中，否则存在应用目录中
 */
public class PreferencesUtils {
	public static final String NAME = "365you_sdk";

	private static PreferencesUtils sInstance;

	public static synchronized PreferencesUtils getInstance() {
		if (sInstance == null) {
			sInstance = new PreferencesUtils();
		}
		return sInstance;
	}

	public SharedPreferences getSP(String name) {
		// A new ZenContext is built on each call, wrapping the platform's application context.
		Context context = BaseHelper.isSdCardMounted() ? new ZenContext() : LannoRiaPlatform.mApplicationContext;
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private SharedPreferences getSP() {
		return getSP(NAME);
	}

	public String getString(String key, String defValue) {
		return getSP().getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously, blocking the calling thread until the file is saved.
		getSP().edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getSP().getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		getSP().edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		getSP().edit().remove(key).commit();
	}
}
