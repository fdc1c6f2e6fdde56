/*
 * Static, process-wide settings and helpers for the purchase flow: setters store app and merchant
 * details, getters read device identifiers and package data through the stored context, and
 * helpers build time stamps, base-36 strings and transaction ids. acquire and unlock form a
 * single-holder lock, and unlock also wipes part of the state, the context included, through
 * clearState. initDisplay fills UiParams from the current screen and, like every call that reads
 * the context, needs setContext first.
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.ui.UiParams;

public class SdkConfig {
	/**
	 * Null until setContext and again after clearState; methods that dereference it throw
	 * NullPointerException meanwhile.
	 */
	private static Context mContext;
	/**
	 * Changed together with lockCode by acquire and unlock; unlock puts lockCode back to -1.
	 */
	private static boolean locked = false;

	public static int lockCode = -1;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float density = 0.0F;
	public static Boolean debugEnabled = Boolean.valueOf(false);
	private static Boolean billingEnabled = Boolean.valueOf(true);
	private static String appId = "";
	private static String appKey = "";
	private static int sdkMode = 1;
	private static String cpId = "";
	private static String sdkVersion = "1.2.0";
	private static Boolean ready = Boolean.valueOf(false);

	private static String smsPort = "15985";

	private static int timeoutSeconds = 60;
	private static Boolean testMode = Boolean.valueOf(false);

	private static String appName = null;

	private static String orderPrefix = "";

	private static String merchantId = "";

	private static boolean loggable = false;

	private static String appCode = "3005421073";

	private static boolean autoSend = true;
	private static String imsi = "";

	private static String imei = "";
	private static String msisdn = "";
	
	private static String extraData = "";

	public static boolean useSecondaryAppId = false;

	private static Boolean closed = Boolean.valueOf(false);

	// 获取SDK版本号
	public static String androidSdk = Build.VERSION.SDK;
	// 获取手机型号
	public static String deviceModel = Build.MODEL;

	/**
	 * Reset to -1 at the start of init and of each what 2 request in the task thread.
	 */
	private static int retCode = -1;

	public static String getNoticeText() {
		return "尊敬的用户，欢迎使用中国移动手机话费支付，您的支付请求将通过短信加密方式发送给中国移动支付系统。支付成功后，您可登陆mm.10086.cn或拨打10086查询购买记录。 ";
	}

	public static DisplayMetrics getDisplayMetrics2() {
		new DisplayMetrics();
		return getContext().getResources().getDisplayMetrics();
	}

	public static Boolean isTestMode() {
		return testMode;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static String getPackageName() {
		PackageInfo localPackageInfo = null;
		try {
			localPackageInfo = getContext()
					.getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			localNameNotFoundException.printStackTrace();
		}
		return localPackageInfo.packageName;
	}

	public static String getVersionName() {
		PackageInfo localPackageInfo = null;
		try {
			localPackageInfo = getContext()
					.getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			localNameNotFoundException.printStackTrace();
		}
		return localPackageInfo.versionName;
	}

	/**
	 * Removes ASCII letters and the listed ASCII and full-width punctuation; digits, whitespace
	 * and unlisted signs stay, e.g. "A1-2!" becomes "1-2".
	 */
	public static String stripSpecialChars(String strBefore) {
		return strBefore
				.replaceAll(
						"[a-zA-Z`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]",
						"");
	}

	/**
	 * Local time as 14 digits, year first down to seconds; the task thread puts it into the SMS
	 * content.
	 */
	public static String getCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = format.format(new Date(System.currentTimeMillis()));
		LogUtil.debug("MMBillingSDk", "str time =  " + str);
		return str;
	}

	/**
	 * Maps 0..9 to their digit and 10..35 to 'A'..'Z' by offsetting from 'A', e.g. 11 gives 'B'.
	 */
	public static String toBase36Digit(long number) {
		String chars = "";
		if (number < 10L) {
			chars = "" + number;
		} else {
			char t = (char) (('A' - 10) + number);
			chars = String.valueOf(t);
		}
		return chars;
	}

	/**
	 * For 100 the first digit is 100 % 36 = 28, written 'S', the loop adds 100 / 36 = 2, and the
	 * reversed result is "2S"; 0 gives "0".
	 */
	public static String toBase36(long number) {
		long temp = 0L;
		long t10 = number;
		String tt = t10 + "";
		LogUtil.debug("MMBillingSDk", "t10=  " + t10);
		LogUtil.debug("MMBillingSDk", "tt=  " + tt);
		temp = t10 / 36L;
		// digits are collected least significant first, then reversed
		String result = "" + toBase36Digit(t10 % 36L);
		for (; temp > 0L; temp /= 36L) {
			result = result + toBase36Digit(temp % 36L);

		}

		StringBuffer r = new StringBuffer(result);
		String restr = r.reverse() + "";
		LogUtil.debug("MMBillingSDk", "result=  " + result);
		LogUtil.debug("MMBillingSDk", "reresult=  " + restr);
		LogUtil.debug("MMBillingSDk", "result.length()=  " + result.length());

		return restr;
	}

	public static void setAppInfo(String id, String key) {
		appId = id;
		appKey = key;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * The first caller wins and every later call returns false until unlock; both methods are
	 * synchronized on the class, so two threads cannot both win.
	 */
	public static synchronized boolean acquire(int code) {
		boolean result = true;
		if (!locked) {
			locked = true;
			lockCode = code;
		} else {
			result = false;
		}
		return result;
	}

	public static Boolean isReady() {
		return ready;
	}

	public static void setReady(Boolean value) {
		ready = value;
	}

	public static String setMerchantId(String str) {
		merchantId = str;
		return str;
	}

	public static String getMerchantId() {
		return merchantId;
	}

	public static void setSdkMode(int sdkMode2) {
		sdkMode = sdkMode2;
	}

	public static int getSdkMode() {
		return sdkMode;
	}

	public static void setTestMode(Boolean enabled) {
		testMode = enabled;
	}

	public static void setAutoSend(boolean flag) {
		autoSend = flag;
	}

	public static boolean isAutoSend() {
		return autoSend;
	}

	public static Boolean isBillingEnabled() {
		return billingEnabled;
	}

	public static void setBillingEnabled(Boolean enabled) {
		billingEnabled = enabled;
	}

	/**
	 * Blank or whitespace-only names are stored as null.
	 */
	public static void setAppName(String appNameStr) {
		if (appNameStr.trim().length() == 0) {
			appName = null;
		} else {
			appName = appNameStr;
		}
	}

	public static String getAppName() {
		return appName;
	}

	public static int getTimeout() {
		return timeoutSeconds;
	}

	public static String getSmsPort() {
		return smsPort;
	}

	public static void setAppCode(String appCode2) {
		appCode = appCode2;
	}

	public static String getAppCode() {
		return appCode;
	}

	public static void setRetCode(int retCode2) {
		retCode = retCode2;
	}

	public static int getRetCode() {
		return retCode;
	}

	/**
	 * Reads the subscriber id on each call and substitutes a fixed fallback when the system gives
	 * null or empty, so callers never get an empty value.
	 */
	public static String getImsi() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = tm.getSubscriberId();
		if (imsi == null || imsi.equals("")) {
			imsi = "10086";
		}
		LogUtil.log(0, "MMBillingSDk", "Imsi-->" + imsi);
		return imsi;
	}

	public static String getImei() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Same fallback rule as getImsi for a missing device id.
		imei = tm.getDeviceId();
		LogUtil.log(0, "MMBillingSDk", "mImei-->" + imei);
		if (imei == null || imei.equals("")) {
			imei = "10086";
		}
		return imei;
	}

	public static void setMsisdn(String MsisdnStr) {
		msisdn = MsisdnStr;
	}

	public static String getMsisdn() {
		// In test mode the stored number is overwritten with a fixed value, which stays after test
		// mode is turned off.
		if (isTestMode()) {
			msisdn = "99999999";
		}
		return msisdn;
	}

	public static void setExtraData(String extendValue){
		extraData = extendValue;
	}
	
	public static String getSdkAppId() {
		String sdkAppId;
		// Picks one of two fixed ids by the public useSecondaryAppId flag.
		if (useSecondaryAppId) {
			sdkAppId = "1252013612878427";
		} else {
			sdkAppId = "1065842410";
		}
		return sdkAppId;
	}

	public static void setCpId(String cpIdValue) {
		cpId = cpIdValue;
	}

	public static String getCpId() {
		return cpId;
	}

	public static String getPlaceholder() {
		return "";
	}

	/**
	 * Releasing also runs clearState, so the context must be set again before any context-based
	 * call.
	 */
	public static synchronized void unlock() {
		locked = false;
		lockCode = -1;
		clearState();
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setOrderPrefix(String orderPrefix2) {
		orderPrefix = orderPrefix2;
	}

	public static String getOrderPrefix() {
		return orderPrefix;
	}

	// seconds since 2011-01-01, in base 36
	public static String getTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date();
		try {
			// Parsed in the default time zone; if parsing fails d1 keeps the current time and the
			// result is "0" or close to it.
			d1 = format.parse("2011-01-01 0:0:0");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Integer division drops milliseconds; e.g. 100 elapsed seconds gives "2S".
		long l = (new Date().getTime() - d1.getTime()) / 1000L;
		return toBase36(l);
	}

	/**
	 * Also replaces the order prefix with a fresh timestamp. Each numeric field is stripped and
	 * parsed as a long, so a merchant id must have been set first: the empty default makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public static String getTransactionId() {
		String Msisdn = getMsisdn();
		setOrderPrefix(getTimestamp());

		return IdentifyApp.generateTransactionID(getOrderPrefix(),
				toBase36(Long.parseLong(stripSpecialChars(Msisdn))),
				toBase36(Long.parseLong(stripSpecialChars(getAppCode()))),
				toBase36(Long.parseLong(stripSpecialChars(getMerchantId()))),
				toBase36(Long.parseLong(stripSpecialChars(getImei()))),
				toBase36(Long.parseLong(stripSpecialChars(getImsi()))),
				getAppKey());
	}

	public static String getChannelType() {
		String channelType = "SMS";
		return channelType;
	}

	/**
	 * Resets only the context, cp id, sdk mode, merchant id, ready, closed and the UiParams sizes;
	 * ready becomes true, and app id, key, app code, test mode and billing flag keep their values.
	 */
	public static void clearState() {
		mContext = null;
		cpId = "";
		sdkMode = 1;
		merchantId = "";
		ready = Boolean.valueOf(true);
		closed = Boolean.valueOf(false);
		reset();
	}

	/**
	 * Creates the Files folder under the app data directory when missing, using mkdir so the
	 * parent must exist, and returns the mobile.so path inside it without checking that file.
	 */
	public static String getLibPath() {
		PackageManager pm = mContext.getPackageManager();
		String localPath = null;
		try {
			localPath = pm.getApplicationInfo(mContext.getPackageName(), 0).dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String InstallPath = localPath + "/Files";
		File createFile = new File(InstallPath);
		if (!createFile.exists()) {
			createFile.mkdir();
		}
		String testPath = InstallPath + "/mobile.so";

		return testPath;
	}

	/**
	 * Base sizes that initDisplay multiplies in place.
	 */
	private static void reset() {
		UiParams.paddingTop = 10;
		UiParams.paddingBottom = 10;
		UiParams.paddingHorizontal = 10;
		UiParams.itemSpacing = 20;
		UiParams.layoutHeightPercent = 1.0F;
		UiParams.heightScale = 1.0F;
		UiParams.textSize = 16.0F;
		UiParams.smallTextSize = 15.0F;
		UiParams.buttonTextSize = 16.0F;
		UiParams.titleTextSize = 18.0F;
	}

	public static void initDisplay() {
		// Restoring the base sizes first keeps repeated calls from compounding the scaling below.
		reset();
		UiParams.initDefaults();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		density = dm.density;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		UiParams.screenWidth = screenWidth;

		// Low-density screens start from a horizontal padding of 5 instead of 10 before scaling.
		if (density < 1.0F) {
			UiParams.paddingHorizontal = 5;
		}

		int i = mContext.getResources().getConfiguration().orientation;

		// 2 is landscape
		if (i == 2) {
			// On 1280x720: heightScale is 1.5, scalePercent 1280*100/800 = 160, paddingTop
			// (int)(160*10/100) = 16, itemSpacing 32 and layoutHeight (int)(39*720/100) = 280.
			UiParams.heightScale = screenHeight / 480.0F;
			UiParams.layoutHeightPercent = 39.0F;
			UiParams.layoutHeight = (int) (UiParams.layoutHeightPercent * screenHeight / 100.0F);
			UiParams.contentHeightPercent = 31.0F;
			UiParams.contentHeight = (int) (UiParams.contentHeightPercent * screenHeight / 100.0F);
			UiParams.scalePercent = screenWidth * 100 / 800;
			UiParams.paddingTop = (int) (UiParams.scalePercent * UiParams.paddingTop / 100.0F);
			UiParams.paddingBottom = (int) (UiParams.scalePercent * UiParams.paddingBottom / 100.0F);
			UiParams.paddingHorizontal = (int) (UiParams.scalePercent * UiParams.paddingHorizontal / 100.0F);
			UiParams.itemSpacing = (int) (UiParams.scalePercent * UiParams.itemSpacing / 100.0F);
			UiParams.isLandscape = true;
			// Text sizes are scaled only when density is exactly 1.0; otherwise they are left as
			// they are.
			if (density == 1.0F) {
				UiParams.titleTextSize = (UiParams.titleTextSize * UiParams.heightScale);
				UiParams.smallTextSize = (UiParams.smallTextSize * UiParams.scalePercent / 100.0F);
				UiParams.buttonTextSize = (UiParams.buttonTextSize * UiParams.heightScale);
			}
		} else {
			// Portrait takes both scales from the height: on 720x1280, heightScale is 1.6,
			// scalePercent 160, paddings become 16 and layoutHeight (int)(42*1280/100) = 537.
			UiParams.heightScale = screenHeight / 800.0F;
			UiParams.layoutHeightPercent = 42.0F;
			UiParams.layoutHeight = (int) (UiParams.layoutHeightPercent * screenHeight / 100.0F);
			UiParams.contentHeightPercent = 35.0F;
			UiParams.contentHeight = (int) (UiParams.contentHeightPercent * screenHeight / 100.0F);

			UiParams.scalePercent = screenHeight * 100 / 800;
			UiParams.paddingTop = (int) (UiParams.scalePercent * UiParams.paddingTop / 100.0F);
			UiParams.paddingBottom = (int) (UiParams.scalePercent * UiParams.paddingBottom / 100.0F);
			UiParams.paddingHorizontal = (int) (UiParams.scalePercent * UiParams.paddingHorizontal / 100.0F);
			UiParams.itemSpacing = (int) (UiParams.scalePercent * UiParams.itemSpacing / 100.0F);
			if (density == 1.0F) {
				UiParams.titleTextSize = (UiParams.titleTextSize * UiParams.heightScale);
				UiParams.smallTextSize = (UiParams.smallTextSize * UiParams.scalePercent / 100.0F);
				UiParams.buttonTextSize = (UiParams.buttonTextSize * UiParams.heightScale);
			}

			UiParams.isLandscape = false;
		}
	}
}
