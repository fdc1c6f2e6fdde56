/*
 * Holds app-wide settings in public static fields that setAppInfo fills from a config file in
 * assets, one manifest meta-data value, the device and the package info. The fields are mutable
 * and shared, and keep Java defaults (0, false, null) until setAppInfo runs. Any class that copies
 * a field into a constant at load time keeps the value present at that moment. Numbers that fail
 * to parse become 0, and flags are true only for the text "1".
 */
package com.lannoria.platform.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.lannoria.platform.BaseHelper;

/**
 * 应用配置：来自assets中的配置文件、manifest的meta-data和设备信息
 */
public class AppConfig {

	/** assets中的配置文件 */
	public static final String CONFIG_FILE = "lannoria_config.xml";

	public static int gameId;
	public static String channel;
	public static String channel2nd;
	public static String imei;
	public static String deviceName;
	public static String versionName;
	/** 更新接口返回的最新版本，未返回时为null */
	public static String updateVersionName;
	public static int payType;
	public static int loginType;
	/**
	 * Maps an entry's position in the comma-separated payTypes list to its pay type; blank entries
	 * leave gaps in the keys.
	 */
	public static SparseIntArray payTypeIntArray = new SparseIntArray();
	/** 运营商 1:移动 2:联通 3:电信 */
	public static int carrier;
	public static int province;
	public static boolean offline;
	public static boolean isThirdGame;
	public static boolean isThirdPay;
	public static String paySupport;
	public static String payVersion;
	public static boolean international;
	public static boolean traditional;
	public static boolean isFloating;
	public static boolean isMusicEnabled;
	public static int launcherType;
	public static int accountLimit;
	public static String bbs;
	public static String game;
	public static String servicePhone;
	public static boolean logcat;
	/** 平台服务器地址 */
	public static String server;
	/** 短信网关地址 */
	public static String smsServer;

	public static void setAppInfo(Context context) {
		String xml = BaseHelper.getResFileContent(CONFIG_FILE);
		gameId = parseInt(BaseHelper.parserXmlByTag(xml, "gameId"));
		// Channel comes from the manifest meta-data, not from the config file.
		channel = BaseHelper.getMetaValue("LANNORIA_CHANNEL");
		channel2nd = BaseHelper.parserXmlByTag(xml, "channel2nd");
		payType = parseInt(BaseHelper.parserXmlByTag(xml, "payType"));
		loginType = parseInt(BaseHelper.parserXmlByTag(xml, "loginType"));
		// Cleared first so a repeat call does not keep entries from an earlier config.
		payTypeIntArray.clear();
		// E.g. "3, ,33" splits into "3", " " and "33"; index 1 is blank and skipped, giving {0:3,
		// 2:33}.
		String[] payTypes = BaseHelper.parserXmlByTag(xml, "payTypes").split(",");
		for (int i = 0; i < payTypes.length; i++) {
			if (!TextUtils.isEmpty(payTypes[i].trim())) {
				// parseInt trims, so " 33" gives 33, while a non-number such as "x" is stored as
				// 0.
				payTypeIntArray.put(i, parseInt(payTypes[i]));
			}
		}
		paySupport = BaseHelper.parserXmlByTag(xml, "paySupport");
		payVersion = BaseHelper.parserXmlByTag(xml, "payVersion");
		// The tag text is compared as returned, so "true" or "yes" counts as false.
		offline = "1".equals(BaseHelper.parserXmlByTag(xml, "offline"));
		isThirdGame = "1".equals(BaseHelper.parserXmlByTag(xml, "thirdGame"));
		isThirdPay = "1".equals(BaseHelper.parserXmlByTag(xml, "thirdPay"));
		international = "1".equals(BaseHelper.parserXmlByTag(xml, "international"));
		traditional = "1".equals(BaseHelper.parserXmlByTag(xml, "traditional"));
		isFloating = "1".equals(BaseHelper.parserXmlByTag(xml, "floating"));
		isMusicEnabled = "1".equals(BaseHelper.parserXmlByTag(xml, "music"));
		launcherType = parseInt(BaseHelper.parserXmlByTag(xml, "launcherType"));
		accountLimit = parseInt(BaseHelper.parserXmlByTag(xml, "accountLimit"));
		bbs = BaseHelper.parserXmlByTag(xml, "bbs");
		game = BaseHelper.parserXmlByTag(xml, "game");
		servicePhone = BaseHelper.parserXmlByTag(xml, "servicePhone");
		logcat = "1".equals(BaseHelper.parserXmlByTag(xml, "logcat"));
		server = BaseHelper.parserXmlByTag(xml, "server");
		smsServer = BaseHelper.parserXmlByTag(xml, "smsServer");

		imei = BaseHelper.getDeviceId();
		deviceName = Build.MODEL;
		PackageInfo info = BaseHelper.getPackageInfo();
		// Without package info, versionName keeps its earlier value, which is null on the first
		// call.
		if (info != null) {
			versionName = info.versionName;
		}
	}

	/**
	 * Trims before parsing, so " 12 " gives 12, while "12a" or "" gives 0.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
