/*
 * Shows the SDK's account dialogs and runs the requests behind them: renaming the account,
 * changing the password, binding a mobile number and resetting a forgotten password. Rename and
 * password change go through the private updateUserInfo, which posts a signed request and passes
 * the server's data to the login activity's handler. Binding and reset go through sendAccountSMS:
 * the server returns a code and a number, the device texts that code, and a ClientThread then
 * sends the same code over a socket and handles each reply line. Replies update the shared
 * ZenUserInfo singleton and the preferences store, where saved passwords are kept under the
 * account name as key.
 */
package com.lannoria.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.dialog.LannoRiaDialog;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.util.LayoutUtils;
import com.lannoria.util.PreferencesUtils;
import com.lannoria.util.RequestUtils;
import com.lannoria.util.ResUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * 帐号相关助手
 */
public class AccountHelper {
    /**
     * Tag used by ClientThread when logging each line received from the SMS gateway.
     */
    public static final String TAG = "AccountHelper";

    /**
     * Preference keys written by saveRecentLogin; BIND_ACCOUNT holds the account that was replaced
     * by the last mobile binding, read back by savePhoneNum.
     */
    public static final String IS_GUEST = "is_guest";
    public static final String RECENT_ACCOUNT = "recent_account";
    public static final String RECENT_PASSWORD = "recent_password";
    public static final String BIND_ACCOUNT = "bind_account";

    // 修改账号
    public static final int MODIFY_ACCOUNT = 1;
    // 修改密码
    public static final int MODIFY_PASSWORD = 2;
    // 绑定手机
    public static final int BIND_MOBILE = 3;
    // 重置密码
    public static final int RESET_PASSWORD = 4;

    /**
     * Gateway host comes from AppConfig.smsServer; ClientThread opens a plain socket to it on
     * SERVERPORT.
     */
    private static final String SERVER_IP = AppConfig.smsServer;
    private static final int SERVERPORT = 8000;

    /**
     * Only MODIFY_ACCOUNT and MODIFY_PASSWORD build a dialog; any other method returns before a
     * view is inflated. The account case allows 20 characters and sets an extra message, while the
     * password case allows 12 and leaves info null.
     */
    public static void updateUserInfo(final Context context, final int method) {
        String tip = null;
        String hint = null;
        String info = null;
        int maxLength = 0;
        int titleImage = R.drawable.iv_modify_account;
        // The title image depends on locale flags, checked in this order: international first,
        // then traditional, otherwise the default image.
        switch (method) {
            case MODIFY_ACCOUNT:
                if (AppConfig.international) {
                    titleImage = R.drawable.iv_modify_account_en;
                } else if (AppConfig.traditional) {
                    titleImage = R.drawable.iv_modify_account_tw;
                } else {
                    titleImage = R.drawable.iv_modify_account;
                }
                info = ResUtils.getString(R.string.account_edit_tips);
                hint = ResUtils.getString(R.string.account_edit_hint);
                tip = ResUtils.getString(R.string.account_tip);
                maxLength = 20;
                break;
            case MODIFY_PASSWORD:
                if (AppConfig.international) {
                    titleImage = R.drawable.iv_modify_password_en;
                } else if (AppConfig.traditional) {
                    titleImage = R.drawable.iv_modify_password_tw;
                } else {
                    titleImage = R.drawable.iv_modify_password;
                }
                hint = ResUtils.getString(R.string.password_edit_hint);
                tip = ResUtils.getString(R.string.password_tip);
                maxLength = 12;
                break;
            default:
                return;
        }
        View view = LayoutUtils.getView(R.layout.edit_sdk);
        final EditText editText = (EditText) view.findViewById(R.id.et_365you);
        editText.setHint(hint);
        // LengthFilter only caps how many characters can be typed; the minimum of 6 is enforced
        // later by checkAccount.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                maxLength) });
        TextView textView = (TextView) view.findViewById(R.id.et_365you_tips);
        textView.setText(tip);

        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setLayoutResID(R.layout.dialog_sdk);
        builder.setTitleImage(titleImage);

        // Only the account case sets info, so the password dialog shows no message line.
        if (!TextUtils.isEmpty(info)) {
            builder.setMessage(info);
        }
        builder.setView(view);
        builder.setPositiveButton(ResUtils.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String text = editText.getText().toString();
                        // Both cases validate with checkAccount, which shows its own toast on
                        // failure. The dialog is dismissed only after the request has started, so
                        // rejected input stays in the field to be corrected.
                        boolean check = checkAccount(text);
                        if (check) {
                            updateUserInfo(context, method, text);
                            dialog.dismiss();
                        }

                    }
                });
        builder.setDismissable(false);
        builder.create().show();
    }

    /**
     * Formats the user's nickName into the bind message. The bind button passes a null phone
     * number because binding uses the current account, and it does not dismiss the dialog itself.
     */
    public static void bindMobile(final Context context) {

        int titleImage = R.drawable.iv_bind_mobile;
        String info = ResUtils.getString(R.string.mobile_bind_tips);
        info = String.format(info, ZenUserInfo.getInstance().nickName);
        String tip = ResUtils.getString(R.string.mobile_bind_send_tips);

        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setLayoutResID(R.layout.dialog_sdk);
        builder.setTitleImage(titleImage);

        builder.setMessage(info);
        builder.setMessageHint(tip);
        builder.setPositiveButton(ResUtils.getString(R.string.bind),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountHelper.sendAccountSMS(context, BIND_MOBILE, null);
                    }
                });

        builder.create().show();
    }

    /**
     * The field takes up to 11 characters and is prefilled with the stored mobile number when the
     * current account is a mobile account.
     */
    public static void resetPassword(final Context context) {

        int titleImage = R.drawable.iv_reset_password;
        if (AppConfig.international) {
            titleImage = R.drawable.iv_reset_password_en;
        } else if (AppConfig.traditional) {
            titleImage = R.drawable.iv_reset_password_tw;
        } else {
            titleImage = R.drawable.iv_reset_password;
        }
        String tip = ResUtils.getString(R.string.password_forget_tips);
        String hint = ResUtils.getString(R.string.mobile_edit_hint);
        int maxLength = 11;
        View view = LayoutUtils.getView(R.layout.edit_sdk);
        final EditText editText = (EditText) view.findViewById(R.id.et_365you);
        editText.setHint(hint);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                maxLength) });
        editText.setKeyListener(new DigitsKeyListener(false, true));
        boolean isMobileAccount = ZenUserInfo.getInstance().isMobileAccount;
        if (isMobileAccount) {
            editText.setText(ZenUserInfo.getInstance().mobile);
        }
        TextView textView = (TextView) view.findViewById(R.id.et_365you_tips);
        textView.setText(tip);

        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setLayoutResID(R.layout.dialog_sdk);
        builder.setTitleImage(titleImage);
        builder.setView(view);
        builder.setPositiveButton(ResUtils.getString(R.string.reset),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String bindPhoneNum = editText.getText().toString();
                        // The input must be exactly 11 characters; for example a 10-digit entry
                        // shows the mobile_invalid toast and leaves the dialog open.
                        if (TextUtils.isEmpty(bindPhoneNum)
                                || bindPhoneNum.length() != 11) {
                            BaseHelper.showToast(R.string.mobile_invalid);
                        } else {
                            // The loading indicator shown here is hidden by sendAccountSMS on a
                            // request error or a rejected response, or by ClientThread on a
                            // network failure.
                            DialogHelper.showLoading(context,
                                    R.string.password_reset_loading, false);
                            AccountHelper.sendAccountSMS(context,
                                    RESET_PASSWORD, bindPhoneNum);
                            dialog.dismiss();
                        }
                    }
                });
        builder.setDismissable(false);
        builder.create().show();
    }

    /**
     * Shows loading before the request, and both callbacks hide it first. The response goes to
     * RequestUtils.handleResponse with the code 105 for an account change or 106 otherwise,
     * together with a runnable that forwards the "data" string.
     */
    private static void updateUserInfo(final Context context,
            final int method, final String text) {

        RequestListener listener = new RequestListener() {

            @Override
            public void onError(ZenException exception) {
                DialogHelper.hideLoading();
                RequestUtils.handleException(exception);

            }

            @Override
            public void onComplete(String result) {
                DialogHelper.hideLoading();
                final JSONObject json = BaseHelper.string2JSON(result);
                int errorCode = 0;
                if (method == MODIFY_ACCOUNT) {
                    errorCode = 105;
                } else {
                    errorCode = 106;
                }
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        String data = json.optString("data");
                        // Casts the context to LoginActivity, so this path needs the dialog to
                        // have been opened from that activity. The message uses the method as its
                        // what code and the data string as its obj.
                        LoginActivity.LoginHandler loginHandler = new LoginActivity.LoginHandler(
                                (LoginActivity) context);
                        Message message = loginHandler.obtainMessage(method,
                                data);
                        loginHandler.sendMessage(message);
                    }
                };
                RequestUtils.handleResponse(result, runnable, errorCode);
            }
        };
        DialogHelper.showLoading(context);
        NetworkParameters params = getParams(method, text);
        AsyncZenRunner.request(NetworkConfig.ACCOUNT_WEB_SERVER, params,
                "POST", listener);
    }

    /**
     * Builds userId, act ("upName" for MODIFY_ACCOUNT, "upPwd" for any other method) and val. The
     * MD5 of buildSign is added last, so the sign covers those three fields but not itself.
     */
    private static NetworkParameters getParams(int method, String text) {
        NetworkParameters params = new NetworkParameters();
        String userId = ZenUserInfo.getInstance().userId;
        params.add("userId", userId);
        String act = "";
        if (method == MODIFY_ACCOUNT) {
            act = "upName";
        } else {
            act = "upPwd";
        }
        params.add("act", act);
        params.add("val", text);

        String sign = BaseHelper.md5(params.buildSign());
        params.add("sign", sign);

        return params;

    }

    /**
     * Returns false and shows account_invalid if any rule fails: fewer than 6 characters, any
     * character taking more bytes than one, or any character outside digits, ASCII letters and
     * '@'. For example "abc12" is too short, and "user_01" fails the pattern because of '_'.
     */
    public static boolean checkAccount(String account) {
        boolean check = true;
        boolean isEmpty = false;
        boolean hasChinese = false;
        boolean hasIllegal = false;
        boolean isInvalid = false;
        if (TextUtils.isEmpty(account) || account.length() < 6) {
            isEmpty = true;
        }

        // getBytes uses the default charset, UTF-8 on Android, so any non-ASCII character makes
        // the byte count larger than the character count.
        if (account.getBytes().length > account.length()) {
            hasChinese = true;
        }

        // matches() tests the whole string; '*' also accepts an empty string, but the length check
        // above has already flagged that.
        String regEx = "^[0-9a-zA-Z@]*";
        hasIllegal = !account.matches(regEx);

        if (isEmpty || hasChinese || hasIllegal) {
            isInvalid = true;
        }

        if (isInvalid) {
            BaseHelper.showToast(R.string.account_invalid);
            check = false;
        }
        return check;
    }

    /**
     * For BIND_MOBILE the note is the login account. For any other method it is a new random
     * password joined to the phone number, e.g. "482913|13800138000". The account value becomes
     * the key for saved credentials in ClientThread, the login account for binding and the phone
     * number for reset.
     */
    public static void sendAccountSMS(final Context context,
            final int method, String bindPhoneNum) {
        ZenUserInfo loginInfo = ZenUserInfo.getInstance();
        final String password = buildPassword();

        String note = null;
        if (method == BIND_MOBILE) {
            note = loginInfo.account;
        } else {
            note = password + "|" + bindPhoneNum;
        }
        final String account = method == BIND_MOBILE
                ? loginInfo.account
                : bindPhoneNum;
        NetworkParameters params = getMobileParams(method, note);

        RequestListener listener = new RequestListener() {

            @Override
            public void onError(ZenException exception) {
                DialogHelper.hideLoading();
                // A failed request hides the loading indicator and shows a retry toast; no
                // ClientThread is started.
                BaseHelper.showToast("网络不给力啊，请您连接后再重试！");
            }

            @Override
            public void onComplete(String result) {
                final JSONObject json = BaseHelper.string2JSON(result);
                int errorCode = 109;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // The response's data object holds the code to text and the target number.
                        // The default SmsManager sends it with no sent or delivery intents, so the
                        // outcome of the SMS itself is not tracked.
                        JSONObject smsInfo = json.optJSONObject("data");
                        String smsText = smsInfo.optString("code");
                        String phoneNum = smsInfo.optString("num");
                        final SmsManager smsm = SmsManager.getDefault();
                        smsm.sendTextMessage(phoneNum, null, smsText, null,
                                null);

                        if (method == BIND_MOBILE) {
                            BaseHelper.showToast(R.string.mobile_bind_send_already, Toast.LENGTH_LONG);
                        } else {
                            BaseHelper.showToast(R.string.mobile_reset_send_already, Toast.LENGTH_LONG);
                        }
                        // ClientThread is a non-static inner class, so it needs an enclosing
                        // AccountHelper instance. It sends the same code to the gateway that the
                        // SMS just carried.
                        new Thread(new AccountHelper().new ClientThread(
                                context, method, smsText, account)).start();

                    }
                };
                ZenException e = RequestUtils.handleResponse(result, runnable,
                        errorCode);

                // Loading is hidden here only when handleResponse returns an exception; on success
                // it stays on screen while ClientThread runs.
                if (e != null) {
                    DialogHelper.hideLoading();
                }
            }
        };

        AsyncZenRunner.request(NetworkConfig.ACCOUNT_SMS_SERVER, params,
                "POST", listener);

    }

    /*
     * 随机生成六位密码
     */
    private static String buildPassword() {
        // nextInt(999999) yields 0 to 999998, and any draw below 100000 is redrawn, e.g. 42, so
        // the result always has six digits, from 100000 to 999998.
        Random ran = new SecureRandom();
        int p = ran.nextInt(999999);
        while (p < 100000) {
            p = ran.nextInt(999999);
        }
        return String.valueOf(p);
    }

    /**
     * act is "BDSJ" for BIND_MOBILE and "ZHMM" otherwise. The note is
     * gameId|channel|imei|android|text, e.g. for a reset
     * "gameId|channel|imei|android|482913|13800138000". Unlike getParams, no sign is added.
     */
    private static NetworkParameters getMobileParams(final int method,
            String text) {
        String userId = ZenUserInfo.getInstance().userId;
        String act = "";
        if (method == BIND_MOBILE) {
            act = "BDSJ";
        } else {
            act = "ZHMM";
        }
        NetworkParameters params = new NetworkParameters();
        params.add("act", act);
        params.add("userId", userId);
        StringBuffer result = new StringBuffer();
        result.append(AppConfig.gameId).append('|');
        result.append(AppConfig.channel).append('|');
        result.append(AppConfig.imei).append('|');
        result.append("android").append('|');
        result.append(text);
        params.add("note", result.toString());

        return params;
    }

    /*
     * SDK自定义登录，绑定手机号后保存用户手机号和用户密码 @param bindAccount 绑定手机号之前的帐号 @param phoneNum 用户绑定后使用的号码（帐号）
     */
    public static void savePhoneNum(String bindAccount, String phoneNum) {

        // Reads the password saved under the old account. If the phone number is not yet in the
        // list, it is added with that password. Otherwise the previously bound account is re-added
        // with the password currently stored under the phone number, and that entry is then
        // overwritten. Any exception is printed and swallowed, so writes made before it remain.
        try {
            PreferencesUtils preferences = PreferencesUtils.getInstance();
            String bindPassword = preferences.getString(bindAccount, "");
            List<String> accountList = LoginHelper.loadAccounts();

            if (accountList.indexOf(phoneNum) < 0) {
                // 如果没有已登录用户，先把用户保存到帐号列表中
                accountList.add(phoneNum);
                PreferencesUtils.getInstance().saveString(phoneNum,
                        bindPassword);
            } else {
                // 如果有已登录过的用户，将上次绑定的用户保存到帐号列表中
                String temAccount = preferences.getString(BIND_ACCOUNT, "");
                String temPassword = preferences.getString(phoneNum, "");
                if (!TextUtils.isEmpty(temAccount)
                        && !TextUtils.isEmpty(temPassword)) {
                    accountList.add(temAccount);
                    PreferencesUtils.getInstance().saveString(temAccount,
                            temPassword);
                }
                preferences.saveString(phoneNum, bindPassword);
            }
            // 保存最近登录
            AccountHelper.saveRecentLogin(phoneNum, bindPassword, false);
            preferences.saveString(BIND_ACCOUNT, bindAccount);
            accountList.remove(bindAccount);
            // The old account is taken out of the list before the list is passed to
            // LoginHelper.deleteAccounts, and its saved password is then removed.
            LoginHelper.deleteAccounts(accountList);
            preferences.remove(bindAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites all three recent-login keys together, so each call replaces the previous account,
     * password and guest flag.
     */
    public static void saveRecentLogin(String account, String password,
            Boolean isGuest) {
        PreferencesUtils preferences = PreferencesUtils.getInstance();
        preferences.saveString(RECENT_ACCOUNT, account);
        preferences.saveString(RECENT_PASSWORD, password);
        preferences.saveBoolean(IS_GUEST, isGuest);
    }

    /**
     * Holds what one gateway exchange needs: the method, the code sent by SMS, and the account
     * whose stored data the replies update.
     */
    class ClientThread implements Runnable {
        Context context;
        int method;
        String sms;
        String account;
        String topActName;

        public ClientThread(Context context, int method, String sms,
                String account) {
            this.context = context;
            this.method = method;
            this.sms = sms;
            this.account = account;

        }

        /**
         * Connects, writes the code as one line through an auto-flushing writer, then reads lines
         * until the server closes the stream, which ends the loop and closes the streams and the
         * socket. Each line received is parsed as JSON and handled separately.
         */
        public void run() {
            Socket socket = null;
            try {
                InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
                socket = new Socket(serverAddr, SERVERPORT);// 连接到服务
                PrintWriter out = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())), true);

                if (socket.isConnected()) { // 如果已经连接上了
                    if (!socket.isOutputShutdown()) {
                        out.println(sms);
                    }
                }

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        socket.getInputStream()));
                while (true) {
                    String receive = in.readLine();
                    if (receive != null) {
                        BaseHelper.log(TAG, "接收短信网关信息: " + receive);
                    } else {
                        out.close();
                        in.close();
                        socket.close();
                        return;
                    }

                    // BIND_MOBILE replies go to handleResponse with 107 and all others with 108.
                    int errorCode = 0;
                    if (method == BIND_MOBILE) {
                        errorCode = 107;
                    } else {
                        errorCode = 108;
                    }
                    JSONObject json = BaseHelper.string2JSON(receive);
                    final String data = json.optString("data");
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            // The login handler is notified only when the context is a
                            // LoginActivity; its obj is a String array holding the account and the
                            // data.
                            if (context instanceof LoginActivity) {
                                LoginActivity.LoginHandler loginHandler = new LoginActivity.LoginHandler(
                                        (LoginActivity) context);
                                Message message = loginHandler.obtainMessage(
                                        method, new String[] { account, data });
                                loginHandler.sendMessage(message);
                            }

                            // For a binding, data becomes both the mobile number and the account.
                            // savePhoneNum then moves the saved credentials from the old account
                            // to data, and a dialog formats in the new value followed by the old
                            // account. For a reset, data is saved as the password under the phone
                            // number and set as the recent login.
                            if (method == BIND_MOBILE) {
                                ZenUserInfo.getInstance().mobile = data;
                                ZenUserInfo.getInstance().account = data;
                                // 保存用户信息到SDK中
                                AccountHelper.savePhoneNum(account, data);
                                String info = ResUtils
                                        .getString(R.string.mobile_bind_success);
                                info = String.format(info, data, account);
                                showDialog(info);
                            } else if (method == RESET_PASSWORD) {
                                PreferencesUtils.getInstance().saveString(
                                        account, data);
                                // 保存最近登录
                                AccountHelper.saveRecentLogin(account, data,
                                        false);
                            }
                        }
                    };
                    RequestUtils.handleResponse(receive, runnable, errorCode);
                }
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                DialogHelper.hideLoading();
                BaseHelper.showToast("网络不给力啊，请您连接后再重试！");
            } catch (IOException e1) {
                e1.printStackTrace();
                DialogHelper.hideLoading();
                BaseHelper.showToast("网络不给力啊，请您连接后再重试！");
            } finally {
                try {
                    if (socket != null) socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the dialog to the UI thread because it is called from ClientThread's background
     * thread. Without an activity it uses the application context with a system alert window type,
     * which on Android requires the overlay permission.
     */
    private void showDialog(final String message) {
        BaseHelper.runOnUiThread(new Runnable() {

            public void run() {

                LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(
                        LannoRiaPlatform.mApplicationContext);
                builder.setLayoutResID(R.layout.dialog_sdk);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, null);
                LannoRiaDialog dialog = builder.create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            }

        });
    }
}
