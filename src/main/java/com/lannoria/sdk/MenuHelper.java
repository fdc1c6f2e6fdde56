/*
 * Singleton that shows a floating menu of five entries over the app: support contact, forum,
 * update, game page and account security. showFloatingView inflates a RayMenu whose items come
 * from two parallel arrays, wraps it in a FloatingView and shows it. It then expands the menu
 * after a delay and waits for update data before checking the notice badge. A click on an item
 * goes by its position to initFloatingView, which opens a dialog, a web page, an update check or a
 * browser. Activity lifecycle calls are forwarded to the floating view, and onDestroy clears it so
 * the menu can be built again.
 */
package com.lannoria.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.dialog.LannoRiaDialog;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.sdk.menu.FloatingView;
import com.lannoria.sdk.menu.RayMenu;

public class MenuHelper {

	/**
	 * Created lazily by getInstance.
	 */
	private static MenuHelper sInstance = null;

	public FloatingView mFloatingView;
	public RayMenu rayMenu;

	/**
	 * Index i gives the icon and the label of item i and is also the position handled by
	 * initFloatingView. Both arrays must keep the same length and order as the switch cases.
	 */
	private static final int ITEM_DRAWABLES[] = new int[] {R.drawable.composer_phone, R.drawable.composer_bbs, R.drawable.composer_update, R.drawable.composer_game, R.drawable.composer_account };
	private static final String ITEM_TEXT[] = new String[] {"客服", "论坛", "更新", "游戏", "安全" };

	/***
	 * 获取单例实例
	 */
	public static synchronized MenuHelper getInstance() {
		// synchronized, so threads calling at the same time still share one instance.
		if (sInstance == null) sInstance = new MenuHelper();
		return sInstance;
	}

	/**
	 * 显示浮动窗口
	 * @param context context
	 */
	public void showFloatingView(final Context context) {
		// Does nothing when floating is disabled or a view already exists, so a repeat call adds
		// no second menu.
		if (!AppConfig.isFloating || mFloatingView != null) return;
		int itemCount = ITEM_DRAWABLES.length;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rayMenu = (RayMenu) mInflater.inflate(R.layout.ray_menu_view, null);
		for (int i = 0; i < itemCount; i++) {
			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.ray_menu_item, null);
			ImageView item = (ImageView) layout.findViewById(R.id.iv_menu);
			TextView itemText = (TextView) layout.findViewById(R.id.tv_menu);
			item.setImageResource(ITEM_DRAWABLES[i]);
			itemText.setText(ITEM_TEXT[i]);
			// A final copy lets the anonymous listener capture this item's index.
			final int position = i;
			rayMenu.addItem(layout, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initFloatingView(context, position);
				}
			});
		}
		mFloatingView = new FloatingView(context);
		mFloatingView.setContentView(rayMenu);
		mFloatingView.show();
		// 展开菜单后, 等待更新版本信息返回再检查提示
		LannoRiaPlatform.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs one second after the view is shown and expands the menu; the badge check
				// starts a second later.
				rayMenu.showoff();
				rayMenu.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(AppConfig.updateVersionName!=null){
							rayMenu.checkNoticeVisible();
						}else{
							// Checks again every second until AppConfig.updateVersionName is set.
							rayMenu.postDelayed(this, 1000);
						}
					}
				}, 1000);
			}
		}, 1000);
	}

	private void initFloatingView(final Context context, final int position) {
		switch (position) {
		case 0:// 客服
			showContact(context);
			break;
		case 1:// 论坛
			DialogHelper.showSystemWebDialog(AppConfig.bbs);
			break;
		case 2:// 更新
			LannoRiaPlatform.getInstance().checkUpdate(NetworkConfig.UPDATE_SERVER, true);
			break;
		case 3:// 游戏
			BaseHelper.gotoBrowsers(AppConfig.game);
			break;
		case 4:// 安全
			// A mobile-bound account gets a toast with its number in the bound-message template;
			// other accounts are offered binding.
			if (ZenUserInfo.getInstance().isMobileAccount) {
				String already = String.format(context.getString(R.string.bind_mobile_already), ZenUserInfo.getInstance().mobile);
				BaseHelper.showToast(already);
			} else {
				showAccountBind(context);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定手机
	 * @param context context
	 */
	private void showAccountBind(final Context context) {
		// The dialog is built and shown inside a Runnable passed to runOnUiThread, so this works
		// from any thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
				builder.setTitle(R.string.bind_mobile_title);
				builder.setMessage(R.string.bind_mobile_message);
				builder.setPositiveButton(R.string.bind_mobile, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BaseHelper.showToast(R.string.mobile_bind_send_already);
						// Requests a verification code of the BIND_MOBILE kind, with null as the
						// third argument.
						AccountHelper.sendAccountSMS(context, AccountHelper.BIND_MOBILE, null);// 普通绑定获取验证码
					}
				});
				LannoRiaDialog dialog = builder.create();
				dialog.show();
			}
		};
		BaseHelper.runOnUiThread(runnable);
	}

	/**
	 * 联系我们
	 * @param context context
	 */
	private void showContact(final Context context) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
				builder.setTitle(R.string.contact);
				builder.setMessage(R.string.contact_us);
				builder.setPositiveButton(R.string.contact_phone, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.servicePhone));
						context.startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.contact_qq, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//set to clipboard
						BaseHelper.setClipboard(context.getString(R.string.qq));
						// Tries three package names in order and launches the first one installed.
						// The toast is shown whether or not anything launched.
						PackageManager packageManager = context.getPackageManager();
						Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
						if (intent == null) intent = packageManager.getLaunchIntentForPackage("com.tencent.minihd.qq");
						if (intent == null) intent = packageManager.getLaunchIntentForPackage("com.tencent.hd.qq");
						if (intent != null) context.startActivity(intent);
						BaseHelper.showToast(R.string.contact_copy, Toast.LENGTH_LONG);
					}
				});
				LannoRiaDialog dialog = builder.create();
				dialog.show();
			}
		};
		BaseHelper.runOnUiThread(runnable);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Recomputes the menu width on every focus change, gained or lost.
		if(rayMenu!=null) rayMenu.initWidth();
	}

	public void onResume() {
		// Shows the view again after a pause hid it.
		if (mFloatingView != null) mFloatingView.show();
	}

	public void onPause() {
		if (mFloatingView != null) mFloatingView.hide();
	}

	public void onDestroy() {
		if (mFloatingView != null) mFloatingView.release();
		// Clearing the field lets the next showFloatingView pass its guard and rebuild; rayMenu is
		// left as it is.
		mFloatingView = null;
	}
}
