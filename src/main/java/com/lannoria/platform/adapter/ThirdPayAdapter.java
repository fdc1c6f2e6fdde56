package com.lannoria.platform.adapter;

import android.content.Context;

import com.lannoria.platform.common.RequestListener;

/**
 * 只提供支付的第三方sdk的基类：登录、注销、更新和退出由平台处理
 */
public abstract class ThirdPayAdapter extends ThirdSdkAdapter {

    /**
     * Login and logout are empty here. The listener is never called, so callers get no answer from
     * this adapter.
     */
    @Override
    public void login(Context context, boolean isAutoLogin, RequestListener listener) {
    }

    @Override
    public void logout(boolean cancelAutoLogin, RequestListener listener) {
    }

    @Override
    public boolean update() {
        return false;
    }

    @Override
    public boolean exit() {
        return false;
    }
}
