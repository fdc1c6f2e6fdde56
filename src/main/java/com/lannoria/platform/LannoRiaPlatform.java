/*
 * Central entry point the game uses for setup, login, purchases, update checks, lifecycle
 * forwarding and UI requests. setAppConfig must run first: it stores the activity and application
 * contexts in static fields and creates the shared ZenHandler. Until then handler is null, so the
 * methods that post to it throw NullPointerException, while the sendMessage variants silently drop
 * the message. Login and pay work is posted to ZenHandler and then handed to the ThirdPartySdk
 * singleton. Results come back through RequestListener callbacks or the native LannoRiaPlatformJNI
 * callbacks. ZenHandler runs the numbered requests that LannoRiaPlatformJNI.action forwards
 * through sendMessage.
 */
package com.lannoria.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.lannoria.platform.ad.AdHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.platform.update.UpdateHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zengame平台，在游戏启动时定义这个类的实例，游戏所有的交互都必须通过此类进行
 */
public class LannoRiaPlatform {
	public static final String TAG = "ZenPlatform";
	/**
	 * Created by setAppConfig and null before it; the sendMessage methods check for null, the
	 * posting methods do not.
	 */
	public static ZenHandler handler;
	public static Context mContext; // activity上下文
	public static Context mApplicationContext; // activity所属的Application上下文

	private static LannoRiaPlatform sInstance;

	/**
	 * Lazily creates the single instance; synchronized so two concurrent first calls cannot create
	 * two instances.
	 */
	public static synchronized LannoRiaPlatform getInstance() {
		if (sInstance == null) {
			sInstance = new LannoRiaPlatform();
		}
		return sInstance;
	}

	/**
	 * 配置Zengame平台，游戏需要在初始化时调用这个方法
	 * 
	 * @param context游戏上下文
	 * @param hdl游戏消息交互的handler
	 */
	public void setAppConfig(Context context, Handler hdl) {
		mContext = context;
		mApplicationContext = context.getApplicationContext();
		// ZenHandler uses the no-argument Handler constructor, so it binds to the calling thread's
		// Looper; call this from a thread that has one, normally the UI thread.
		handler = new ZenHandler(context, hdl);
		AppConfig.setAppInfo(context);
	}

	/**
	 * 初始化sdk
	 * 
	 * @param onInitListener初始化结果回调
	 */
	public void init(RequestListener onInitListener) {
		// Uses the stored activity context, so setAppConfig must already have run; the outcome
		// arrives through onInitListener.
		ThirdPartySdk.getInstance().requestInitServer(mContext, onInitListener);
	}

	/**
	 * zengame登陆功能
	 * 
	 * @param isAutoLogin是否自动登陆
	 * @param onLoginListener登陆结果回调
	 */
	public void login(final Context context, final boolean isAutoLogin,
			final RequestListener onLoginListener) {
		JSONObject loginWebInfo = ZenUserInfo.getInstance().getJsonUserInfo();
		// An auto-login with a cached user record skips the SDK and hands the stored JSON straight
		// to native code with result 1. Third-party games always take the SDK path, so their
		// listener receives the reduced payload from onLoginBack.
		if (isAutoLogin && loginWebInfo != null && !AppConfig.isThirdGame) {
			LannoRiaPlatformJNI.onLoginBack(1,
					loginWebInfo.toString());
		} else {
			// Wraps the caller's listener. A success response is enriched and cached by
			// onLoginBack, then sent to native code for own games or to the listener for
			// third-party games. A null listener is allowed on both paths.
			final RequestListener listener = new RequestListener() {
				@Override
				public void onError(ZenException e) {
					if (onLoginListener != null) {
						onLoginListener.onError(e);
					}
				}

				@Override
				public void onComplete(String response) {
					try {
						String ret = onLoginBack(new JSONObject(response))
								.toString();
						if (!AppConfig.isThirdGame) {
							LannoRiaPlatformJNI.onLoginBack(1, ret);
						} else if (onLoginListener != null) {
							onLoginListener.onComplete(ret);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Calls this wrapper's own onError, so the caller still gets a failure
						// when the response was not valid JSON.
						onError(new ZenException(e.toString()));
					}
				}
			};
			// Posted so the SDK login, which may show a loading dialog, runs on ZenHandler's
			// thread instead of the caller's.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ThirdPartySdk.getInstance().login(context, isAutoLogin, listener);
				}
			});
		}
	}

	/**
	 * Adds imei and channelid to the server's login JSON and caches the whole object in
	 * ZenUserInfo, the record a later auto-login reuses. Third-party games get back only ret,
	 * userId, key and time; through the opt getters, missing strings become "" and a missing time
	 * becomes 0.
	 */
	protected JSONObject onLoginBack(JSONObject loginWebInfo)
			throws JSONException {
		loginWebInfo.put("imei", AppConfig.imei);
		loginWebInfo.put("channelid", AppConfig.channel);
		ZenUserInfo.getInstance().setJsonUserInfo(loginWebInfo);
		if (AppConfig.isThirdGame) {
			JSONObject json = new JSONObject();
			json.put("ret", loginWebInfo.optString("ret"));
			json.put("userId", loginWebInfo.optString("userId"));
			json.put("key", loginWebInfo.optString("key"));
			json.put("time", loginWebInfo.optInt("time"));
			return json;
		}
		return loginWebInfo;
	}

	// 注销
	public void logout(boolean cancelAutoLogin) {
		ZenUserInfo.getInstance().clear();
	}

	/**
	 * 购买道具
	 * 
	 * @param context游戏上下文
	 * @param onPayListener购买道具结果回调
	 */
	public void pay(final Context context, final ZenBuyInfo payInfo,
			final RequestListener onPayListener) {
		// Public entry for a normal purchase, so isResumePay is false.
		pay(context, payInfo, onPayListener, false);
	}

	/**
	 * String entry used by native code (resume false) and by ZenHandler code 24 (resume true).
	 * Only in offline mode is a listener attached. It stores the raw JSON as the pay description
	 * and reports onPayBack(1, response) or onPayBack(0, error message); otherwise the listener
	 * stays null.
	 */
	protected void pay(String payJson, Boolean isResumePay) {
		ZenBuyInfo payInfo = new ZenBuyInfo(payJson);
		RequestListener listener = null;
		if (AppConfig.offline) {
			payInfo.setPayDescription(payJson);
			listener = new RequestListener() {
				@Override
				public void onError(ZenException e) {
					LannoRiaPlatformJNI.onPayBack(0, e.getMessage());
				}

				@Override
				public void onComplete(String response) {
					LannoRiaPlatformJNI.onPayBack(1, response);
				}
			};
		}
		pay(mContext, payInfo, listener, isResumePay);
	}

	/**
	 * Only posts the request, so this returns before the SDK pay request starts on ZenHandler's
	 * thread.
	 */
	private void pay(final Context context, final ZenBuyInfo payInfo,
			final RequestListener onPayListener, final Boolean isResumePay) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ThirdPartySdk.getInstance().requestPayServer(context, payInfo, onPayListener, isResumePay);
			}
		});
	}

	/**
	 * Type 1 finishes the activity directly. Any other type first lets the login SDK handle exit,
	 * and only when ThirdPartySdk.exit returns false does it simulate a Back key press on the
	 * activity.
	 */
	public static void exit(Activity activity, int type) {
		if (type == 1) {
			activity.finish();
		} else {
			if (!ThirdPartySdk.getInstance().exit()) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		}
	}

	/**
	 * 游戏版本更新
	 * 
	 * @param updateUrl
	 */
	public void checkUpdate(String updateUrl) {
		checkUpdate(updateUrl, false);
	}

	/**
	 * 游戏版本更新
	 * 
	 * @param updateUrl
	 * @param showTips
	 */
	public void checkUpdate(final String updateUrl, final boolean showTips) {
		// The login SDK claims the update check by returning true from its update method; then no
		// platform request is made.
		if (ThirdPartySdk.getInstance().update()) {// 第三方游戏sdk不走平台更新接口
			return;
		}

		NetworkParameters params = new NetworkParameters();
		params.add("GameID", AppConfig.gameId);
		params.add("nowVer", AppConfig.versionName);
		params.add("channelId", AppConfig.channel);

		String networkType = BaseHelper.getNetworkTypeName();
		params.add("network", networkType);
		// Failures are only logged. If string2JSON yields null, nothing happens. With showTips, a
		// ret other than 1 or 2 shows the no-update toast; otherwise UpdateHelper receives the
		// JSON. Example: showTips false and ret 0 still reaches UpdateHelper.
		RequestListener listener = new RequestListener() {
			@Override
			public void onError(ZenException e) {
				BaseHelper.log(TAG, e.toString());
			}

			@Override
			public void onComplete(final String response) {
				BaseHelper.log(TAG, response);
				final JSONObject json = BaseHelper.string2JSON(response);
				if (json != null) {
					// Posted so the toast or update UI runs on ZenHandler's thread rather than on
					// the thread that delivers the network callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							int ret = json.optInt("ret");
							if (showTips && ret != 1
									&& ret != 2) {
								BaseHelper.showToast(R.string.update_null);
							} else {
								new UpdateHelper().checkUpdate(mContext, json);
							}
						}
					});
				}
			}
		};
		AsyncZenRunner.request(updateUrl, params, "GET", listener);
	}

	/**
	 * A null obj is sent as an empty message, leaving msg.obj null. Cases that call methods on
	 * obj, such as 30, need a non-null string.
	 */
	public void sendMessage(int what, Object obj) {
		if (handler != null) {
			if (obj != null) {
				Message message = new Message();
				message.what = what;
				message.obj = obj;
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(what);
			}
		}
	}

	/**
	 * Always builds a full Message and also carries arg in arg1, although none of ZenHandler's own
	 * cases read arg1.
	 */
	public void sendMessage(int what, Object obj, int arg) {
		if (handler != null) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			message.arg1 = arg;
			handler.sendMessage(message);
		}
	}

	/**
	 * The delay is in milliseconds from now, as Handler.sendMessageDelayed defines it.
	 */
	public void sendMessageDelayed(int what, Object obj, long delay) {
		if (handler != null) {
			if (obj != null) {
				Message message = new Message();
				message.what = what;
				message.obj = obj;
				handler.sendMessageDelayed(message, delay);
			} else {
				handler.sendEmptyMessageDelayed(what, delay);
			}
		}
	}

	/**
	 * Reports the resume to MobclickAgent with the stored activity context. ThirdPartySdk.onResume
	 * then hides any loading dialog and notifies every SDK.
	 */
	public void onResume() {
		MobclickAgent.onResume(mContext);
		ThirdPartySdk.getInstance().onResume();
	}

	public void onPause() {
		MobclickAgent.onPause(mContext);
		ThirdPartySdk.getInstance().onPause();
	}

	public void onStop() {
		ThirdPartySdk.getInstance().onStop();
	}

	public void onDestroy() {
		ThirdPartySdk.getInstance().onDestroy();
	}

	public void onNewIntent(Intent intent) {
		ThirdPartySdk.getInstance().onNewIntent(intent);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		ThirdPartySdk.getInstance().onWindowFocusChanged(hasFocus);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ThirdPartySdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs platform requests chosen by msg.what on its Looper's thread, and passes sliding-menu
	 * requests on to the game's handler.
	 */
	public static class ZenHandler extends Handler {

		/**
		 * These constants are only sent to the game's handler. The equal values 1 and 2 handled as
		 * cases below are separate requests to this handler.
		 */
		public static final int SHOW_SLIDING_MENU = 0x01;
		public static final int REJECT_FADE_SLIDING_MENU = 0x02;
		public static final int RESUME_FADE_SLIDING_MENU = 0x03;
		private Context context;
		private Handler handler;

		/**
		 * 构造函数
		 * 
		 * @param c游戏上下文
		 * @param hdl游戏消息交互的handler
		 */
		public ZenHandler(Context c, Handler hdl) {
			context = c;
			handler = hdl;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				BaseHelper.showToast((String) msg.obj);
				break;

			case 16:
				BaseHelper.gotoBrowsers((String) msg.obj);
				break;

			case 2:
				DialogHelper.showWebDialog(context, (String) msg.obj);
				break;

			case 1:
				BaseHelper.setClipboard((String) msg.obj);
				break;
			// A null or non-numeric obj leaves the type at 0, which exit treats like any value
			// other than 1. Nothing happens unless the stored context is an Activity.
			case 6:
				String type = (String) msg.obj;
				int exit = 0;
				try {
					exit = Integer.parseInt(type);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (context instanceof Activity) {
					exit((Activity) context, exit);
				}
				break;
			// The ad dialog is given the game's handler, so this needs one.
			case 32:
				if (handler != null) {
					AdHelper.showAdDialog(context, handler);
				}
				break;
			case 17:
				// The dialog is shown only for this specific gameId and payType pair; for any
				// other configuration the message is ignored.
				if (AppConfig.gameId == 30008) {
					if (AppConfig.payType == 32) {
						String title = context
								.getString(R.string.about_company)
								+ context.getString(R.string.contact_us);
						DialogHelper.showDialog(title);
					}
				}
				break;
			case 30:
				// "1", in any letter case, sends REJECT_FADE_SLIDING_MENU to the game's handler;
				// any other string sends RESUME_FADE_SLIDING_MENU.
				if (((String) msg.obj).equalsIgnoreCase("1")) {
					if (handler != null) {
						handler.sendEmptyMessage(REJECT_FADE_SLIDING_MENU);
					}
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(RESUME_FADE_SLIDING_MENU);
					}
				}
				break;

			case 24:
				// Re-runs a purchase from its JSON string, passing isResumePay true down to the
				// SDK pay request.
				LannoRiaPlatform.getInstance().pay((String) msg.obj, true);
				break;
			default:
				break;
			}

		}

	}

}
