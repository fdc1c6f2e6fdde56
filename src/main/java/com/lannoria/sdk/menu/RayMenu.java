/*
 * Runs a floating menu: a control view opens or closes a group of items, and each item closes the
 * group before running its own action. A badge shows when the update check reported a version that
 * differs from the installed one. Child views are found by id only once inflation finishes, so the
 * layout must contain all three ids and no method here should run before then.
 */
package com.lannoria.sdk.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lannoria.platform.config.AppConfig;
import com.lannoria.sdk.R;

/**
 * 浮动菜单：点击控制按钮展开或收起菜单项
 */
public class RayMenu extends LinearLayout {

	private ViewGroup mItemLayout;
	private View mControlLayout;
	private View mNewUpdate;

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mItemLayout = (ViewGroup) findViewById(R.id.ray_menu);
		mControlLayout = findViewById(R.id.control_layout);
		mNewUpdate = findViewById(R.id.iv_new_update);
		mControlLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showoff();
			}
		});
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes before the listener runs, so the action starts with the menu
				// closed.
				mItemLayout.setVisibility(View.GONE);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		mItemLayout.addView(item);
	}

	/**
	 * 展开或收起菜单
	 */
	public void showoff() {
		// Any state other than VISIBLE, INVISIBLE included, opens the menu.
		mItemLayout.setVisibility(mItemLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * 有新版本时显示提示
	 */
	public void checkNoticeVisible() {
		// E.g. update "1.2.0" against installed "1.1.0" shows the badge; an equal string or no
		// update hides it, while any difference, even an older version, shows it.
		boolean hasNew = AppConfig.updateVersionName != null && !AppConfig.updateVersionName.equals(AppConfig.versionName);
		mNewUpdate.setVisibility(hasNew ? View.VISIBLE : View.GONE);
	}

	/**
	 * 菜单项与控制按钮同宽
	 */
	public void initWidth() {
		// getWidth is 0 before layout, and then the loop does nothing, so call this after the
		// control view has been laid out.
		int width = mControlLayout.getWidth();
		for (int i = 0; width > 0 && i < mItemLayout.getChildCount(); i++) {
			mItemLayout.getChildAt(i).setMinimumWidth(width);
		}
	}
}
