/*
 * Static helpers that read device, network, SIM and package details through one shared application
 * context, and offer string, XML, file, clipboard and toast utilities. Several helpers chain
 * together: md5 feeds getMD5, getResFileContent reads through convertStreamToString, getDeviceId
 * falls back to getLocalMacAddress, and getProvinceCode(String) combines getLocalIMSI with
 * getProvinceCode(). The toast helpers go through runOnUiThread, which posts to
 * LannoRiaPlatform.handler. Most failures are caught and turned into a default result such as
 * null, "", 0 or false, so callers must check for these instead of expecting exceptions.
 */
package com.lannoria.platform;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lannoria.platform.config.AppConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BaseHelper {

	/**
	 * Log tag that parserXmlByTag uses when it reports parse and I/O errors.
	 */
	static final String TAG = "BaseHelper";
	/**
	 * Read once, when the class is initialised, so LannoRiaPlatform.mApplicationContext must
	 * already be set before any BaseHelper member is first used; otherwise this stays null for the
	 * life of the process.
	 */
	private static Context mContext = LannoRiaPlatform.mApplicationContext;

	/**
	 * MD5
	 * 
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
		// Null, empty and whitespace-only input return null rather than a hash.
		if (str == null || str.trim().length() < 1) {
			return null;
		}
		try {
			return getMD5(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Turns the 16-byte digest into 32 lowercase hex characters, writing the high nibble of each
	 * byte first.
	 */
	private static String getMD5(byte[] source) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			char str[] = new char[32];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte b = tmp[i];
				// The byte is promoted to a sign-extended int, so the mask is needed: for byte -1
				// (0xFF), b >>> 4 gives 0x0FFFFFFF, and masking with 0xf leaves 15, which becomes
				// 'f'.
				str[k++] = Character.forDigit((b >>> 4) & 0xf, 16);
				str[k++] = Character.forDigit(b & 0xf, 16);
			}
			s = new String(str);
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
		return s;
	}

	/**
	 * Closes the stream it is given. Lines are joined with no separator, because readLine drops
	 * line endings, so "a\nb" becomes "ab". Bytes are decoded with the platform default charset.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			// On a read error, the text read so far is still returned.
			e.printStackTrace();
		} finally {
			try {
				is.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * split is a regular expression. Each value is everything after the first '=', so with "&",
	 * "a=1&b=x=y" gives {"a":"1","b":"x=y"}. A later duplicate key overwrites an earlier one, and
	 * any exception (for example a null str) leaves a partial or empty object.
	 */
	public static JSONObject string2JSON(String str, String split) {
		JSONObject json = new JSONObject();
		try {
			String[] arrStr = str.split(split);
			for (int i = 0; i < arrStr.length; i++) {
				// Pieces without '=' are skipped, not stored with an empty value.
				if (arrStr[i].indexOf('=') < 0) continue;
				String[] arrKeyValue = arrStr[i].split("=");
				json.put(arrKeyValue[0], arrStr[i].substring(arrKeyValue[0]
						.length() + 1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns null, not an empty object, when str is not valid JSON.
	 */
	public static JSONObject string2JSON(String str) {
		JSONObject json = null;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Logs at error level when logging is enabled in AppConfig.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void log(String tag, String msg) {
		// Every message goes out at error level, and only while AppConfig.logcat is true.
		if (!TextUtils.isEmpty(msg) && AppConfig.logcat) {
			Log.e(tag, msg);
		}
	}

	/**
	 * usePermission
	 * 
	 * @param permission
	 * @param path
	 */
	public static void chmod(String permission, String path) {
		// Runtime.exec splits this string on whitespace, so a path containing spaces becomes
		// several arguments. The process is not waited on, so the mode may not have changed yet
		// when this returns.
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * isConnected
	 * 
	 * @return
	 */
	public static boolean isConnected() {
		ConnectivityManager connectMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		// No active network counts as not connected.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		}
		return false;
	}

	/**
	 * getDeviceId
	 * 
	 * @return
	 */
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// When telephony gives no ID, the Wi-Fi MAC is used, so the result can be "" or null when
		// neither is available.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getLocalMacAddress();
		}
		return deviceId;
	}

	/**
	 * getLocalMacAddress
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getLocalMacAddress() {
		String MAC_addr = "";
		try {
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wifiManager.getConnectionInfo();
			MAC_addr = wi.getMacAddress();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// "" if the Wi-Fi service lookup throws.
		return MAC_addr;
	}

	/**
	 * getLocalIpAddress
	 * 
	 * @return
	 */
	public static String getLocalIPAddress() {
		String ipaddress = "";
		try {
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wifiManager.getConnectionInfo();
			@SuppressWarnings("deprecation")
			int i = wi.getIpAddress();
			ipaddress = Formatter.formatIpAddress(i);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ipaddress;
	}

	/**
	 * getSimOperator
	 * 
	 * @return
	 */
	public static String getSimOperator() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM operator string is the MCC followed by the MNC.
		return tm.getSimOperator();
	}

	/**
	 * getPackageInfo
	 * 
	 * @return
	 */
	public static PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		String pkName = mContext.getPackageName();
		try {
			// Returns null if the package name cannot be resolved; getAppName and getAppIcon then
			// return null too.
			pi = mContext.getPackageManager().getPackageInfo(pkName,
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * getAppName
	 * 
	 * @return
	 */
	public static String getAppName() {
		PackageInfo pinfo = getPackageInfo();
		return pinfo != null ? pinfo.applicationInfo.loadLabel(
				mContext.getPackageManager()).toString() : null;
	}

	/**
	 * getAppIcon
	 * 
	 * @return
	 */
	public static Drawable getAppIcon() {
		PackageInfo pinfo = getPackageInfo();
		return pinfo != null ? pinfo.applicationInfo
				.loadIcon(mContext.getPackageManager()) : null;
	}

	/**
	 * getSDPath
	 * 
	 * @return
	 */
	public static String getSDPath() {
		if (isSdCardMounted()) {
			File sdDir = Environment.getExternalStorageDirectory();

			return sdDir.getAbsolutePath();
		}
		// null when external storage is not mounted, for example when it is read-only or removed.
		return null;
	}

	/**
	 * isSdCardMounted
	 * 
	 * @return
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Reads from the app's assets folder; the path is relative to it. Returns "" when the asset
	 * can't be opened, and line breaks are dropped by convertStreamToString.
	 */
	public static String getResFileContent(String filePath) {
		String ret = "";
		try {
			InputStream is = mContext.getResources().getAssets().open(filePath);
			ret = BaseHelper.convertStreamToString(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/** 解析XML */
	public static String parserXmlByTag(String xml, String tag) {
		String ret = "";
		// Empty or null xml, a parse error and an I/O error all give "", or the last match found
		// before the error.
		if (!TextUtils.isEmpty(xml)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				// Encoded with the default charset but parsed as UTF-8, so the two agree only on
				// platforms whose default is UTF-8.
				byte[] xmlByte = xml.getBytes();
				ByteArrayInputStream stream = new ByteArrayInputStream(xmlByte);
				xpp.setInput(stream, "utf-8");
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// a later match overwrites an earlier one
						String curTag = xpp.getName();
						if (tag.equals(curTag)) {
							// nextText expects text-only content; an element that has child tags
							// throws XmlPullParserException, which ends the scan.
							ret = xpp.nextText();
						}
						break;
					default:
						break;
					}
					eventType = xpp.next();
				}
			} catch (XmlPullParserException e) {
				log(BaseHelper.TAG, e.getMessage());
			} catch (IOException e) {
				log(BaseHelper.TAG, e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * 获取meta值
	 * 
	 * @param metaKey
	 *            key值
	 * @return 对应key的meta值，没有对应key时，返回null
	 */
	public static String getMetaValue(String metaKey) {
		// Three outcomes: "" when the package lookup fails, null when there is no meta-data bundle
		// or no such key, and null for non-string meta-data values, since Bundle.getString returns
		// null for other types.
		String ret = "";
		try {
			String pkgName = mContext.getPackageName();
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			ret = metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A URL that cannot be opened, for example when no app handles the intent, is only printed,
	 * and the caller gets no failure signal.
	 */
	public static void gotoBrowsers(String url) {
		try {
			Uri content_url = Uri.parse(url);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(content_url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // started from a non-activity context
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * OSVersion
	 * 
	 * @return
	 */
	public static String getOSVer() {
		// For API level 19 this gives "android19".
		return "android" + Build.VERSION.SDK_INT;
	}

	/**
	 * getScreenResolution
	 * 
	 * @return
	 */
	public static String getScreenResolution() {
		DisplayMetrics dm = mContext.getApplicationContext().getResources()
				.getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		// Uses the current display metrics, so the values swap with orientation, for example
		// "1080x1920" in portrait.
		return String.valueOf(w_screen) + "x" + String.valueOf(h_screen);
	}

	/**
	 * toDBC
	 * 
	 * @param input
	 * @return
	 */
	public static String toDBC(String input) {
		// Converts full-width characters to half-width: the ideographic space U+3000 (12288)
		// becomes an ASCII space, and U+FF01 to U+FF5E move down by 0xFEE0 (65248), so 'Ａ' (65313)
		// becomes 'A' (65). Throws on null input.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * isWifiConnect
	 * 
	 * @return
	 */
	public static boolean isWifiConnect() {
		ConnectivityManager connectMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		// Checks only the type of the active network, not whether it has finished connecting.
		if (mNetworkInfo != null
				&& mNetworkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * getNetworkTypeName
	 * 
	 * @return
	 */
	public static String getNetworkTypeName() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// The type name is, for example, "WIFI" or "MOBILE". "" means there is no active network.
		if (networkInfo != null) {
			return networkInfo.getTypeName();
		} else {
			return "";
		}
	}

	/**
	 * <p>
	 * 取SIM卡序列号
	 * </p>
	 * Required: READ_PHONE_STATE
	 * 
	 * @return SIM卡序列号
	 */
	public static String getSimSerialNumber() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	/**
	 * <p>
	 * 取手机IMSI号码
	 * </p>
	 * Required: READ_PHONE_STATE
	 * @return IMSI号码
	 */
	public static String getLocalIMSI() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();		
	}

	/**
	 * <p>
	 * 取SIM卡省份标识代码
	 * </p>
	 * Required: READ_PHONE_STATE
	 * 
	 * @return 省份标识码
	 */
	public static int getProvinceCode() {
		String simSerialNumber = getSimSerialNumber();
		int province = 0;
		try {
			if (!TextUtils.isEmpty(simSerialNumber)) {
				// Reads the characters at indexes 8 and 9 as a number, so "07" there gives 7. A
				// serial that is empty, shorter than ten characters or not numeric gives 0.
				province = Integer.parseInt(simSerialNumber.substring(8, 10));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return province;

	}

	/**
	 * <p>
	 * 匹配当前省IMSI号码
	 * </p>
	 * Required: READ_PHONE_STATE
	 * @param mobileIMSIs
	 * @return
	 */
	public static int getProvinceCode(String mobileIMSIs) {
	    // Returns -1 when the list is empty, the IMSI is unavailable or its first five characters
	    // don't occur in mobileIMSIs. This keeps "no match" apart from the 0 that
	    // getProvinceCode() returns for an unreadable serial.
	    String currentMobileIMSI = getLocalIMSI();
	    if (!TextUtils.isEmpty(mobileIMSIs) && currentMobileIMSI != null) {
    		// A plain substring test, so mobileIMSIs can use any separator. The IMSI needs at
    		// least five characters; a shorter one makes subSequence throw.
    		if(mobileIMSIs.contains(currentMobileIMSI.subSequence(0, 5))) {
    			return getProvinceCode();
    		}
	    }
	    return -1;
	}
	
	/**
	 * <p>取运行中的任务栈栈顶activity的名字。</p>
	 * Required: GET_TASKS
	 * @return
	 */
	public static String getTopActName() {
		String cls = null;
		try {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Any failure, such as an empty task list or a denied permission, is caught and gives
			// null.
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;   
			cls = cn.getClassName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}

	/**
	 * <p>
	 * 震动
	 * <p>
	 * Required: VIBRATE
	 */
	public static void vibrate() {
		try {
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates once for 500 milliseconds.
			vibrator.vibrate(500);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * <p>
	 * 保存到剪贴板
	 * </p>
	 * Required: None
	 * @param msg
	 */
	public static void setClipboard(String msg) {
		ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboardManager != null) {
			clipboardManager.setText(msg);
		}
	}
	
	/**
	 * <p>删除文件</p>
	 * @param file
	 */
	public static void deleteFile(File file) {
		// Deletes depth-first, because a directory can only be removed once it is empty. The
		// results of delete are ignored, so a partial failure is silent.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File childList[] = file.listFiles();
				// listFiles returns null on an I/O error or a denied listing; that case skips the
				// children and still tries to delete the directory.
				for (int i = 0; childList != null && i < childList.length; i++) {
					deleteFile(childList[i]);
				}
				file.delete();
			}
		}
	}

	public static String getDownloadDirectory() {
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
		// The trailing separator lets callers append a file name directly.
		return path + File.separator;
	}

	public static boolean createDownloadDirectory() {
		String directory = getDownloadDirectory();
		File file = new File(directory);
		if (file.exists() && file.isDirectory()) {
			return true;
		}
		// mkdirs returns false if the directory already exists, so the isDirectory recheck still
		// reports success when another thread or process created it between the two checks.
		if (file.mkdirs() || file.isDirectory()) {
			return true;
		}
		return false;
	}
	/**
	 * <p>Toast show</p>
	 * @param text
	 * @param duration Toast.LENGTH_SHORT Toast.LENGTH_LONG
	 */
	public static void showToast(final String text, final int duration) {
		// The empty-text check happens when the posted action runs, so an empty message is dropped
		// without any error.
		BaseHelper.runOnUiThread(new Runnable() {
			public void run() {
				if (!TextUtils.isEmpty(text)) {
					Toast.makeText(mContext, text, duration).show();
				}
			}
		});
	}
	
	/**
	 * <p>Toast show</p>
	 * @param msg
	 */
	public static void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * <p>Toast show</p>
	 * @param resId
	 */
	public static void showToast(int resId) {
		// The resource is resolved on the calling thread, so an unknown id throws there, before
		// anything is posted.
		showToast(mContext.getString(resId), Toast.LENGTH_SHORT);
	}
	
	/**
	 * <p>Toast show</p>
	 * @param resId
	 * @param duration Toast.LENGTH_SHORT Toast.LENGTH_LONG
	 */
	public static void showToast(int resId, int duration) {
		String text = mContext.getString(resId);
		showToast(text, duration);
	}

	public static void runOnUiThread(Runnable action) {
		// The action is always queued on the shared handler and never run inline, even when the
		// caller is already on that handler's thread.
		LannoRiaPlatform.handler.post(action);
	}	
}
