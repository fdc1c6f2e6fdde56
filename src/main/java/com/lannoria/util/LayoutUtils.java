package com.lannoria.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoria.platform.LannoRiaPlatform;

public class LayoutUtils {
	static Context context = LannoRiaPlatform.mApplicationContext;

	public static int getResizeWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mTempWidth = dm.widthPixels;
		int mTempHeight = dm.heightPixels;
		int mFlag = 0;
		if (mTempWidth < mTempHeight) {
			mFlag = 1;
		}else{
			mFlag = 0;
		}
		float percent = (float) 0.55;
		if (mFlag == 1) {
			percent = (float) 0.9;
		}
		int width = (int) (mTempWidth * percent);
		return width;
	}

	public static int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static View getView(int R_id) {
		LayoutInflater factory = LayoutInflater.from(context);
		return factory.inflate(R_id, null);
	}

	public static View getView(int R_id, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(context);
		return factory.inflate(R_id, parent);
	}
}
