/*
 * Process-wide holder for the logged-in user. setJsonUserInfo copies fields out of the login JSON,
 * clear resets them, and the same instance also keeps the login listener.
 */
package com.lannoria.platform.data;

import android.text.TextUtils;

import com.lannoria.platform.common.RequestListener;

import org.json.JSONObject;

public class ZenUserInfo {
	/** 用户ID */
	public String userId;
	/** 用户昵称 */
	public String nickName;
	/** 用户账号 */
	public String account;
	/** 用户绑定手机号码 */
	public String mobile;
	/** 是否绑定手机号码 */
	public boolean isMobileAccount;
	/** 是否修改过帐号 */
	public boolean isAccountModified;

	private JSONObject jsonUserInfo;

	private RequestListener listener;

	private static ZenUserInfo sInstance;

	/**
	 * Lazily creates the one shared instance; synchronized so that concurrent first calls get the
	 * same object.
	 */
	public static synchronized ZenUserInfo getInstance() {
		if (sInstance == null) {
			sInstance = new ZenUserInfo();
		}
		return sInstance;
	}

	public JSONObject getJsonUserInfo() {
		return jsonUserInfo;
	}

	public void setJsonUserInfo(JSONObject jsonUserInfo) {
		this.jsonUserInfo = jsonUserInfo;
		// The argument must be non-null, because every line dereferences it.
		this.userId = jsonUserInfo.optString("userId");
		this.nickName = jsonUserInfo.optString("accountName");
		this.account = jsonUserInfo.optString("username");
		this.mobile = jsonUserInfo.optString("mobile");

		// For example, mobile "13800000000" sets isMobileAccount and replaces account with that
		// number, while "" or "0" keeps the username as the account.
		if (!TextUtils.isEmpty(mobile) && !mobile.equals("0")) {
			isMobileAccount = true;
			account = mobile;
		} else
			isMobileAccount = false;

		// Only the exact string "1" counts as modified; a missing key gives "" and therefore
		// false.
		String isModified = jsonUserInfo.optString("upUserName");
		if (isModified.equals("1"))
			isAccountModified = true;
		else
			isAccountModified = false;
	}

	/**
	 * The login listener is not reset here and survives a clear.
	 */
	public void clear() {
		jsonUserInfo = null;
		userId = null;
		nickName = null;
		account = null;
		mobile = null;
		isMobileAccount = false;
		isAccountModified = false;
	}

	public RequestListener getLoginListener() {
		return listener;
	}

	public void setLoginListener(RequestListener listener) {
		this.listener = listener;
	}

}
