/*
 * Screen-size and layout-inflation helpers that all go through one context, taken from the
 * platform's application context when the class loads. Each method reads the display metrics
 * afresh, so results follow the current screen.
 */
package com.lannoria.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoria.platform.LannoRiaPlatform;

public class LayoutUtils {
	static Context context = LannoRiaPlatform.mApplicationContext;

	/**
	 * Uses 90% of the width when the screen is taller than wide, else 55%; e.g. 1080x1920 gives
	 * (int)(1080*0.9) = 972 and 1920x1080 gives 1056.
	 */
	public static int getResizeWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int portrait = 0;
		if (screenWidth < screenHeight) {
			portrait = 1;
		}else{
			portrait = 0;
		}
		float percent = 0.55f;
		if (portrait == 1) {
			percent = 0.9f;
		}
		int width = (int) (screenWidth * percent);
		return width;
	}

	public static int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 gives (int)(4.5+0.5) =
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static View getView(int layoutId) {
		LayoutInflater factory = LayoutInflater.from(context);
		return factory.inflate(layoutId, null);
	}

	public static View getView(int layoutId, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(context);
		// With a non-null parent the inflated views are attached to it, and the parent is returned
		// instead of the new root.
		return factory.inflate(layoutId, parent);
	}
}
