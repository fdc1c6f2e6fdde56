/*
 * Keeps the list of saved login accounts and builds login request parameters. Usernames sit in a
 * comma-separated file and passwords sit in preferences keyed by username. copyUserInfo moves the
 * file and the older preference files from internal app storage into the ZenContext location, then
 * re-imports passwords and the recent login into PreferencesUtils; flags keep each step from
 * running twice. saveAccounts appends to the file, deleteAccounts rewrites it and loadAccounts
 * reads it back newest first. Each of these three uses ZenContext storage when the SD card is
 * mounted and the app's own files directory otherwise.
 */
package com.lannoria.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannoria.android.FileUtils;
import com.lannoria.android.ZenContext;
import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.util.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginHelper {

	/** tag */
	final static String		TAG				= "LoginHelper";

	/** 主界面请求码 */
	final static int		REGISTER_REQUEST	= 1;

	/** 主界面返回码 */
	final static int		REGISTER_RESULT	= 2;

	/** 保存账号的文件 */
	public final static String	FILE				= "365_login_info.txt";
	/**
	 * Name of the older preference file that maps each username to its password; copyUserSp copies
	 * it and saveAccount reads it.
	 */
	public static final String	SP				= "365_pwd_info";
	/** 最近登录的账号 */
	public static final String	SP_RECENT_ACCOUNT	= "365_recent_account";

	/** context */
	private static Context		mContext			= LannoRiaPlatform.mApplicationContext;
	/**
	 * Sent as the "guest" value for a guest login.
	 */
	final static int		LOGIN_GUEST		= 1;
	/**
	 * Sent as the "guest" value for a username and password login.
	 */
	final static int		LOGIN_ACCOUNT	= 2;

	/**
	 * Counts migration as done when the SD card is mounted and ZenContext already has the
	 * PreferencesUtils file, and then returns.
	 */
	public static void copyUserInfo() {
		if (BaseHelper.isSdCardMounted()) {
			ZenContext zc = new ZenContext();
			File spFile = zc.getSharedPrefsFile(PreferencesUtils.NAME);
			if(spFile.isFile() && spFile.exists()){
				return;
			}
		}
		// All three copies are tried, because each result is stored before any test.
		boolean isFileCopied = copyUserFile();
		boolean isSpCopied = copyUserSp(SP);
		boolean isRecentSpCopied = copyUserSp(SP_RECENT_ACCOUNT);
		// Passwords are re-imported when this call copied both the file and the password
		// preferences, or when no earlier import set the AccountMoved flag.
		if((isFileCopied && isSpCopied) || (!getCopyState(SP))){//未导入,导入系统文件信息到sd卡
			saveAccount();
			saveCopyState(SP);
		}
		// The recent login is re-imported on a fresh copy, or once if it was never imported
		// before.
		if(isRecentSpCopied || (!getCopyState(SP_RECENT_ACCOUNT))){//未导入,导入系统文件信息到sd卡
			saveRecentAccount();
			saveCopyState(SP_RECENT_ACCOUNT);
		}
	}
	/**
	 * commit writes synchronously, so the flag is stored before the method returns.
	 */
	private static void saveCopyState(String sp) {
		SharedPreferences spf = PreferencesUtils.getInstance().getSP(sp);
		SharedPreferences.Editor ed = spf.edit();
		ed.putBoolean("AccountMoved", true);
		ed.commit();
	}
	private static boolean getCopyState(String sp) {
		SharedPreferences spf = PreferencesUtils.getInstance().getSP(sp);
		boolean isMoved = spf.getBoolean("AccountMoved", false);
		return isMoved;
	}
	/**
	 * For each username in the account file, copies its password from the SP preferences into
	 * PreferencesUtils under the same key, skipping empty passwords.
	 */
	private static void saveAccount() {
		SharedPreferences userSp = PreferencesUtils.getInstance().getSP(SP);
		List<String> accounts = loadAccounts();
		for (int i = 0; i < accounts.size(); i++) {
			String account = accounts.get(i);
			String password = userSp.getString(accounts.get(i), "");
			if (!TextUtils.isEmpty(password)) {
				PreferencesUtils.getInstance().saveString(account,password);
			}
		}
	}
	private static void saveRecentAccount() {
		SharedPreferences recentSP = PreferencesUtils.getInstance().getSP(SP_RECENT_ACCOUNT);
		String recent = recentSP.getString(AccountHelper.RECENT_ACCOUNT, "");
		String recentPwd = recentSP.getString(AccountHelper.RECENT_PASSWORD, "");
		// With no stored data this records a guest with an empty name and password, because the
		// flag defaults to true.
		boolean isGuest = recentSP.getBoolean(AccountHelper.IS_GUEST, true);
		AccountHelper.saveRecentLogin(recent, recentPwd, isGuest);
	}
	/**
	 * Returns true only when the SD card is mounted, no earlier copy is flagged and the internal
	 * file exists; every other path returns false.
	 */
	private static boolean copyUserFile() {
		boolean result = true;
		boolean hasSD = BaseHelper.isSdCardMounted();
		boolean isMoved = PreferencesUtils.getInstance().getBoolean(FILE,false);
		if (hasSD && !isMoved) {// 导入系统文件信息到sd卡
			File file = new File(mContext.getFilesDir(), FILE);
			// A missing source returns false without setting the flag, so a later call tries
			// again.
			if (file.isFile() && file.exists()) {// 文件存在
			} else {
				result = false;
				return result;
			}
			ZenContext zc = new ZenContext();
			File userDir = zc.getFilesDir();
			File acFile = zc.makeFilename(userDir, FILE);// 目标文件
			FileUtils.copyFile(file, acFile);
			// The flag key is the file name itself.
			PreferencesUtils.getInstance().saveBoolean(FILE, true);
			return result;
		} else {
			result = false;
		}
		return result;
	}
	/**
	 * Same pattern as copyUserFile, applied to the preference XML named spname.
	 */
	private static boolean copyUserSp(String spname) {
		boolean result = true;
		boolean hasSD = BaseHelper.isSdCardMounted();
		boolean isMoved = PreferencesUtils.getInstance().getBoolean(spname,false);
		if (hasSD && !isMoved) {// 导入系统文件信息到sd卡
			String spdir = mContext.getFilesDir().toString();
			// For example ".../files" becomes ".../shared_prefs", the directory that holds the
			// preference XML files.
			spdir = spdir.replace("files", "shared_prefs");
			File file = new File(spdir, spname + ".xml");
			if (file.isFile() && file.exists()) {// 文件存在
			} else {
				result = false;
				return result;
			}
			ZenContext zc = new ZenContext();
			File target = zc.getSharedPrefsFile(spname);
			FileUtils.copyFile(file, target);
			// The flag key is the preference name.
			PreferencesUtils.getInstance().saveBoolean(spname, true);
			return result;
		} else {
			result = false;
		}
		return result;
	}

	/***
	 * 检测用户输入的帐号是否符合要求
	 * 
	 * @param account 帐号
	 * @return true 没有问题 false 有问题
	 */
	public static boolean checkAccount(String account) {
		//是否含中文等多字节字符
		boolean cnFlag = account.getBytes().length > account.length();
		//用户名是数字字母@不能有空格
		boolean hasIllegal = !account.matches("^[0-9a-zA-Z@]*");
		//判断用户名
		if(cnFlag || hasIllegal){
			// Shows the toast itself, so callers only act on false. An empty string passes, since
			// the pattern allows zero characters. "user@1" passes, "user 1" fails on the space,
			// and any multi-byte character fails the byte-length check.
			BaseHelper.showToast(R.string.account_invalid);
			return false;
		}
		return true;
	}

	/***
	 * 保存账号到文件,以","相隔
	 * @param username 用户名
	 * @param upwd 密码
	 */
	public static void saveAccounts(String username, String upwd) {
		// An empty username writes nothing and saves no password.
		if (TextUtils.isEmpty(username)) { return; }
		try {
			FileOutputStream fos = null;
			if (BaseHelper.isSdCardMounted()) {
				ZenContext zc = new ZenContext();
				// Append mode adds "name," on each call, so a username saved twice appears twice.
				fos = zc.openFileOutput(FILE, Context.MODE_APPEND);
			} else {
				fos = mContext.openFileOutput(FILE, Context.MODE_APPEND);
			}
			fos.write((username + ",").getBytes());
			fos.close();
			// The password is stored only after the file write succeeds; an exception skips it.
			PreferencesUtils.getInstance().saveString(username, upwd);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 用保留的用户名重写账号文件
	 * @param subs 保留的用户名
	 * 
	 */
	public static void deleteAccounts(List<String> subs) {
		// Reverses the caller's list in place. A newest-first list from loadAccounts goes back to
		// oldest first, so the file keeps its append order.
		Collections.reverse(subs);
		StringBuffer sbuff = new StringBuffer();
		for (String usr : subs) {
			// Empty names are dropped. For example [c, b, a] is written as "a,b,c,".
			if (TextUtils.isEmpty(usr)) continue;
			sbuff.append(usr).append(',');
		}
		try {
			FileOutputStream fos = null;
			if (BaseHelper.isSdCardMounted()) {
				ZenContext zc = new ZenContext();
				// Private mode replaces the whole file rather than appending.
				fos = zc.openFileOutput(FILE, Context.MODE_PRIVATE);
			} else {
				fos = mContext.openFileOutput(FILE, Context.MODE_PRIVATE);
			}
			fos.write(sbuff.toString().getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 从文件读取所有用户信息
	 */
	public static List<String> loadAccounts(){
		// Stays empty when the file is missing or has no content.
		List<String> usernames = new ArrayList<String>();
		try {
			FileInputStream fis = null;
			if (BaseHelper.isSdCardMounted()) {
				ZenContext zc = new ZenContext();
				fis = zc.openFileInput(FILE);
			} else {
				fis = mContext.openFileInput(FILE);
			}
			String accounts = BaseHelper.convertStreamToString(fis);
			if(!TextUtils.isEmpty(accounts)){
				// Drops the trailing comma. For example "a,b,c," becomes "a,b,c", splits to [a, b,
				// c] and reverses to [c, b, a], newest first.
				if(accounts.indexOf(",")>0) accounts = accounts.substring(0,accounts.length() - 1);
				List<String> names = Arrays.asList(accounts.split(","));
				Collections.reverse(names);
				// Copies into an ArrayList, because the list from Arrays.asList cannot grow or
				// shrink.
				names = new ArrayList<String>(names);
				usernames = names;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return usernames;
	}

	/***
	 * 取得登录参数。
	 * @param guest 是否游客登陆
	 * @param user 用户名
	 * @param upwd 用户密码
	 * @return 返回登录参数
	 */
	public static NetworkParameters getLoginParams(Boolean guest,String user,String upwd) {
		NetworkParameters nparam = new NetworkParameters();
		if(guest){
			nparam.add("username", "");
			nparam.add("pwd", "");
			nparam.add("guest", LOGIN_GUEST);//1 游客
			// platId is the md5 of the IMEI plus the current milliseconds, so it differs on each
			// call.
			nparam.add("platId", BaseHelper.md5(AppConfig.imei+System.currentTimeMillis()));
		}else{
			//密码md5
			upwd = BaseHelper.md5(upwd);
			upwd = BaseHelper.md5(upwd+"PASSWORD_SALT_PLACEHOLDER");
			nparam.add("username", user);
			nparam.add("pwd", upwd);
			nparam.add("guest", LOGIN_ACCOUNT);//2 正常用户
			nparam.add("platId", "");
		}
		//有效期500秒
		nparam.add("expireTime", System.currentTimeMillis() / 1000 + 500);
		// The signature is taken before channel, gameId, imei, ver and device are added, then md5
		// is applied twice more. expireTime is seconds plus 500; for example 1,000,000,000 ms
		// gives 1,000,500.
		String sign = nparam.buildSign();
		sign = BaseHelper.md5(sign);
		sign = BaseHelper.md5(sign);
		nparam.add("sign", sign);
		nparam.add("channel", AppConfig.channel);
		nparam.add("gameId", AppConfig.gameId);
		nparam.add("imei", AppConfig.imei);
		nparam.add("ver", AppConfig.versionName);
		nparam.add("device", AppConfig.deviceName);
		return nparam;
	}
}
