/*
 * Bridge that native game code calls through static methods, with three native methods carrying
 * results back. login, logout, pay and update forward to the LannoRiaPlatform singleton. action
 * answers numbered queries synchronously with a string. Any code action does not list goes to
 * LannoRiaPlatform.sendMessage, so ZenHandler handles it later on its own thread.
 * LannoRiaPlatform.setAppConfig must have run first, since these paths read its static contexts
 * and handler.
 */
package com.lannoria.platform;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.lannoria.platform.ad.AdHelper;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenUserInfo;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LannoRiaPlatformJNI {

	/**
	 * Implemented in native code; every call shown passes result 1.
	 */
	public static native void onLoginBack(int result, String loginInfo);

	/**
	 * Called with 1 and the response on success, or with 0 and the exception message on failure.
	 */
	public static native void onPayBack(int result, String message);

	public static native String onEvent(int eventId, String eventParam);

	/***
	 * 游戏调用用户登陆功能
	 * 
	 * @param isAutoLogin
	 *            是否自动登陆
	 */
	public static void login(boolean isAutoLogin) {
		// No listener is passed, so results reach native code through onLoginBack only when
		// AppConfig.isThirdGame is false.
		LannoRiaPlatform.getInstance().login(LannoRiaPlatform.mContext, isAutoLogin, null);
	}

	/***
	 * 游戏调用用户注销功能
	 * 
	 * @param cancelAutoLogin
	 *            是否取消自动登陆，true取消，false不取消
	 */
	public static void logout(boolean cancelAutoLogin) {
		LannoRiaPlatform.getInstance().logout(cancelAutoLogin);
	}

	/**
	 * 游戏购买虚拟道具
	 * 
	 * @param jsonObj
	 *            购买信息，Json字符串格式
	 */
	public static void pay(String jsonObj) {
		LannoRiaPlatform.getInstance().pay(jsonObj, false);
	}

	public static void update(String url, int type) {
		LannoRiaPlatform.getInstance().checkUpdate(url);
	}

	/**
	 * Returns "" for codes with nothing to report, including forwarded ones. A forwarded code is
	 * handled later by ZenHandler, so its outcome is never returned here.
	 */
	public static String action(int action, String data) {
		String result = "";
		switch (action) {
		case 13:
			if (BaseHelper.isConnected()) {
				result = "connected";
			}
			break;

		case 100:
			result = AppConfig.deviceName;
			break;

		case 9:
			result = AppConfig.versionName;
			break;

		case 10:
			result = AppConfig.imei;
			break;

		case 11:
			result = AppConfig.channel;
			break;

		case 12:
			BaseHelper.gotoBrowsers(data);
			break;

		case 14:
			LannoRiaPlatform.getInstance().checkUpdate(data);
			break;

		case 7:
			result = String.valueOf(System.currentTimeMillis());
			break;

		case 18:
			// The values are inverted: "0" means music is enabled and "1" means it is disabled.
			if (AppConfig.isMusicEnabled) {
				result = "0";
			} else {
				result = "1";
			}
			break;
		case 22:
			if (BaseHelper.isWifiConnect()) {
				result = "1";
			} else {
				result = "0";
			}
			break;

		case 23:
			MobclickAgent.onEvent(LannoRiaPlatform.mContext, data);
			break;

		case 31:
			// Acts only on ret 1. The first recArr entry supplies recgameid and downloadurl; a
			// non-empty URL is opened, and the bonus for that game id is credited in the callback
			// of the ad-entry request. A JSONException is only printed.
			JSONObject adJson = BaseHelper.string2JSON(data);
			if (adJson.optInt("ret") == 1) {
				try {
					JSONArray jsonArray = adJson.optJSONArray("recArr");
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					final String gameId = jsonObject.optString("recgameid");
					String downloadUrl = jsonObject.optString("downloadurl");
					if (!TextUtils.isEmpty(downloadUrl)) {
						BaseHelper.gotoBrowsers(downloadUrl);
					}

					Runnable r = new Runnable() {

						@Override
						public void run() {
							AdHelper.bonusAdMobileEntry(gameId);

						}
					};
					AdHelper.requestAdMobileEntry(15, r);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;

		case 3:
			BaseHelper.vibrate();
			break;

		case 21:
			result = BaseHelper.getScreenResolution();
			break;

		case 20:
			result = BaseHelper.getOSVer();
			break;

		case 8:
			DateFormat df = DateFormat.getTimeInstance();
			result = df.format(new Date());
			break;

		case 26:
			// Builds the game's asset directory path from the storage root, the package name and
			// gameId.
			result = BaseHelper.getSDPath() + "/365youGame/"
					+ LannoRiaPlatform.mApplicationContext.getPackageName() + "/games/" + AppConfig.gameId
					+ "/assets";
			break;
		case 25:
			result = String.valueOf(AppConfig.launcherType);
			break;

		case 27:
			JSONObject userInfo = ZenUserInfo.getInstance().getJsonUserInfo();
			if (userInfo != null) {
				result = userInfo.toString();
			}
			break;

		case 33:
			// Type 0 logs a plain event under key. Type 1 parses value as a JSON array string of
			// key/value objects into attributes, and a duplicate key keeps its last value.
			// Example: [{"key":"lvl","value":"3"}] gives {lvl=3}. Other types log nothing.
			JSONObject jsonObject = BaseHelper.string2JSON(data);
			int eventType = jsonObject.optInt("type");
			String eventKey = jsonObject.optString("key");
			if (eventType == 0) {
				MobclickAgent.onEvent(LannoRiaPlatform.mContext, eventKey);
			} else if (eventType == 1) {
				Map<String, String> map = new HashMap<String, String>();

				try {
					JSONArray eventArray = new JSONArray(jsonObject.optString("value"));
					for (int i = 0; i < eventArray.length(); i++) {
						JSONObject object = eventArray.optJSONObject(i);
						String key = object.optString("key");
						String value = object.optString("value");
						map.put(key, value);
					}
					MobclickAgent.onEvent(LannoRiaPlatform.mContext, eventKey, map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			LannoRiaPlatform.getInstance().sendMessage(action, data);
		}
		return result;
	}

}
