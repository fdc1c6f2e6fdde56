/*
 * Connects the platform's third-party SDK contract to a login flow and a web payment flow. Callers
 * get the shared instance from getInstance, then call init and login. Login either sends stored
 * credentials silently or opens LoginActivity. Both paths report to one listener that checks the
 * response code, saves guest credentials, shows a toast and shows the floating menu. pay opens a
 * web dialog at an address that is either built from purchase and device fields or read from the
 * order response. Lifecycle callbacks are passed on to the MenuHelper singleton.
 */
package com.lannoria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.ThirdPartyHelper;
import com.lannoria.platform.ad.AdHelper;
import com.lannoria.platform.adapter.ThirdSdkAdapter;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkHelper;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.platform.purchase.PurchaseHandler;
import com.lannoria.platform.purchase.PurchaseRequest;
import com.lannoria.util.PreferencesUtils;
import com.lannoria.util.RequestUtils;

import org.json.JSONObject;

public class ThirdPartySdk extends ThirdSdkAdapter {

    /**
     * Created lazily by getInstance. Because that method is synchronized, concurrent first calls
     * share one instance.
     */
    private static ThirdPartySdk sInstance;
    
    public synchronized static ThirdPartySdk getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartySdk();
        }
        return sInstance;
    }
    
    @Override
    public void init(final Context context, final int payType, final RequestListener onInitListener, JSONObject initSdkJson) {
        // User info is copied before the listener is notified. The listener then gets a null
        // response right away, with no network round trip.
        LoginHelper.copyUserInfo();
        
        onInitListener.onComplete(null);
        
        AdHelper.bonusAdEntry();
    }
    
    @Override
    public void login(final Context context, final boolean isAutoLogin, final RequestListener listener) {
        RequestListener onLoginListener = new RequestListener() {

            @Override
            public void onError(ZenException e) {
                // A failed automatic login falls back to the manual screen by calling login again
                // with isAutoLogin false. The same outer listener receives that later result, so
                // errors reach the caller only from the manual path.
                if (isAutoLogin) {
                    // 自动登录失败，启动手动登录
                    login(context, false, listener);
                } else {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }

            @Override
            public void onComplete(final String response) {
                Runnable runnable = new Runnable() {
                    
                    @Override
                    public void run() {
                        // 登录成功callback
                        JSONObject json = BaseHelper.string2JSON(response);
                        
                        // The guest flag defaults to true when nothing is stored. On a first run,
                        // an automatic login therefore counts as a guest login, and the returned
                        // username and password are saved as the recent account.
                        Boolean isGuest = PreferencesUtils.getInstance().getBoolean(AccountHelper.IS_GUEST, true);
                        if (isGuest && isAutoLogin) {
                            String account = json.optString("username");
                            String pass = json.optString("password");
                            
                            // 若是游客登录，则进行存储
                            AccountHelper.saveRecentLogin(account, pass, false);
                            
                            // 存入登录信息
                            LoginHelper.saveAccounts(account, pass);
                        }
                        
                        // The toast inserts the response's accountName into the login_success
                        // format string.
                        String successTips = String.format(context.getString(R.string.login_success), json.optString("accountName"));
                        BaseHelper.showToast(successTips);
                        
                        if (listener != null) {
                            listener.onComplete(json.toString());
                        }
                        
                        MenuHelper.getInstance().showFloatingView(context);
                    }
                };
                
                // 100 为登录成功返回码
                ZenException e = RequestUtils.handleResponse(response, runnable, 100);
                // A non-null exception from handleResponse goes through this listener's own
                // onError. A bad automatic-login response therefore also triggers the manual
                // fallback, while the runnable holds the success steps.
                if (e != null) {
                    onError(e);
                }
            }
        };
        
        if (isAutoLogin) {
            loginAuto(onLoginListener);
        } else {
            loginUI(context, onLoginListener);
        }
    }

    @Override
    public void logout(boolean cancelAutoLogin, RequestListener listener) {
    }

    @Override
    public void pay(final Context context, int payType, final ZenBuyInfo payInfo, PurchaseHandler purchaseHandler, final JSONObject payOrderJson) {
        // The url stays null for any payType other than 1 or 999. The emptiness check below then
        // shows no dialog, so other types do nothing. payOrderJson is read only for type 999.
        String url = null;
        // 1：拼接网页支付地址；999：使用下单返回的地址
        if (payType == 1) {
            url = buildPayUrl(payInfo);
        } else if (payType == 999) {
            url = payOrderJson.optString("url");
        }
        
        if (!TextUtils.isEmpty(url)) {
            DialogHelper.showPayWebDialog(context, url, purchaseHandler, true);
        }
    }

    @Override
    public boolean exit() {
        // When payment and login use different SDKs, exit is handed to the payment SDK selected by
        // AppConfig.payType. A result that is not a Boolean, including null, falls through to
        // false.
        if (AppConfig.payType != AppConfig.loginType) {
            Object obj = ThirdPartyHelper.invokeThirdSdkMethod(AppConfig.payType, "exit");
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            }
        }
        
        return false;
    }
    
    @Override
    public boolean update() {
        return false;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        MenuHelper.getInstance().onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public void onResume() {
        MenuHelper.getInstance().onResume();
    }

    @Override
    public void onPause() {
        MenuHelper.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        MenuHelper.getInstance().onDestroy();
    }
    
    /**
     * The cast below requires context to be an Activity. The listener is stored on ZenUserInfo so
     * LoginActivity can report the result to it. The activity is started on the UI thread, which
     * covers a login re-entered from the automatic-login callback.
     */
    private void loginUI(final Context context, RequestListener listener) {
        // 登录界面callback
        ZenUserInfo.getInstance().setLoginListener(listener);

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
    }
    
    private void loginAuto(RequestListener onLoginListener) {
        PreferencesUtils preferences = PreferencesUtils.getInstance();
        Boolean isGuest = preferences.getBoolean(AccountHelper.IS_GUEST, true);
        // Account and password default to empty strings when nothing has been saved. They are
        // passed to getLoginParams as they are.
        String account = preferences.getString(AccountHelper.RECENT_ACCOUNT, "");
        String password = preferences.getString(AccountHelper.RECENT_PASSWORD, "");

        NetworkParameters params = LoginHelper.getLoginParams(isGuest, account, password);
        
        // Sends a POST request with these parameters. The response goes to the same listener that
        // login built, so the guest check and fallback rules apply.
        AsyncZenRunner.request(NetworkConfig.MOBILE_LOGIN_SERVER, params, "POST", onLoginListener);
    }
    
    /**
     * The price is converted with String.valueOf. The other fields come from the current user, the
     * purchase, AppConfig, the SIM and PurchaseRequest's extra array.
     */
    private String buildPayUrl(ZenBuyInfo payInfo) {
        NetworkParameters params = new NetworkParameters();
        params.add("userId", ZenUserInfo.getInstance().userId);
        params.add("propId", payInfo.getProductId());
        params.add("pnum", payInfo.getCount());
        params.add("money", String.valueOf(payInfo.getProductPrice()));
        params.add("extra", payInfo.getPayDescription());
        params.add("gameId", AppConfig.gameId);
        params.add("channel", AppConfig.channel);
        params.add("version", AppConfig.versionName);
        params.add("payVersion", AppConfig.payVersion);
        params.add("supportType", AppConfig.paySupport);
        params.add("imei", AppConfig.imei);
        params.add("carrier", BaseHelper.getSimOperator());
        params.add("simSerial", BaseHelper.getSimSerialNumber());
        params.add("appExtra", PurchaseRequest.buildExtraArray());
        
        // The result is PAY_WEB_SERVER followed by "?" and the encoded parameter list, for example
        // server?userId=...&propId=....
        return NetworkConfig.PAY_WEB_SERVER + "?" + NetworkHelper.encodeUrl(params);
    }
}
