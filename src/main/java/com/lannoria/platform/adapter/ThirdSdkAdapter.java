/*
 * Abstract base that each third-party SDK integration extends. Subclasses must supply init, login,
 * logout, pay, update and exit. The Android lifecycle and intent callbacks have empty default
 * bodies, so a subclass overrides only the hooks its SDK needs.
 */
package com.lannoria.platform.adapter;

import android.content.Context;
import android.content.Intent;

import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.platform.purchase.PurchaseHandler;

import org.json.JSONObject;

public abstract class ThirdSdkAdapter {

    public abstract void init(Context context, int type, RequestListener listener, JSONObject data);

    public abstract void login(Context context, boolean isAutoLogin, RequestListener listener);

    public abstract void logout(boolean cancelAutoLogin, RequestListener listener);

    public abstract void pay(Context context, int buyType, ZenBuyInfo buyInfo, PurchaseHandler handler, JSONObject data);

    public abstract boolean update();

    public abstract boolean exit();

    /**
     * Empty by default, like each lifecycle hook below; the host decides when to forward these
     * calls.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

}
