/*
 * Shows a view in its own application window above the current screen without taking focus. show
 * adds the window once and after that only changes visibility, hide keeps the window attached, and
 * release removes it so a later show adds it again. setContentView must be called before the first
 * show.
 */
package com.lannoria.sdk.menu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 游戏界面上的浮动窗口
 */
public class FloatingView {

	private WindowManager mWindowManager;
	private View mContentView;
	private boolean mAdded;

	public FloatingView(Context context) {
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setContentView(View view) {
		mContentView = view;
	}

	public void show() {
		// mAdded prevents adding the same view twice, which WindowManager rejects with an
		// exception.
		if (!mAdded) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			// With top-left gravity, the window's x and y offsets count from the top-left corner.
			params.gravity = Gravity.LEFT | Gravity.TOP;
			mWindowManager.addView(mContentView, params);
			mAdded = true;
		}
		mContentView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (mAdded) {
			mContentView.setVisibility(View.GONE);
		}
	}

	public void release() {
		if (mAdded) {
			mWindowManager.removeView(mContentView);
			mAdded = false;
		}
	}
}
