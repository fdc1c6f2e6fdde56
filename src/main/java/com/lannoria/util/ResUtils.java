/*
 * Looks up string resources through the platform's application context, captured once when the
 * class loads.
 */
package com.lannoria.util;

import android.content.Context;

import com.lannoria.platform.LannoRiaPlatform;

public class ResUtils {
	private static Context mContext = LannoRiaPlatform.mApplicationContext;

	public static String getString(int resId) {
		return mContext.getString(resId);
	}

}
