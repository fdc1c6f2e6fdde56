/*
 * Shows a title-less registration dialog on a transparent window, sized to the width from
 * LayoutUtils. onCreate inflates the layout, then initViews binds the two input fields and picks a
 * localized title image, and initListeners wires the close, clear and submit buttons. Submit
 * checks both inputs, shows a loading dialog and builds signed POST parameters. It then sends them
 * to NetworkConfig.REGISTER_SERVER. A successful response shows a toast, hands the entered account
 * and password back to the calling activity with LoginHelper.REGISTER_RESULT, and finishes; errors
 * hide the loading dialog and go to RequestUtils.handleException.
 */
package com.lannoria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.util.LayoutUtils;
import com.lannoria.util.RequestUtils;

public class RegisterActivity extends Activity {
    protected static final String TAG = "365you";
    /**
     * Set to this activity in onCreate so the submit listener can pass it to
     * DialogHelper.showLoading.
     */
    Context context;
    protected EditText etAccount;
    protected EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = getLayoutInflater().inflate(R.layout.activity_register, null);
        int windowWidth = LayoutUtils.getResizeWidth();
        // Width comes from LayoutUtils; height wraps the inflated content.
        setContentView(rootView, new RelativeLayout.LayoutParams(windowWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        this.context = this;
        // Runs after setContentView, since findViewById only finds views once the layout is
        // attached.
        initViews();
        initListeners();
    }

    private void initListeners() {
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAccount.setText("");
                etPassword.setText("");
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String account = etAccount.getText().toString();
                final String password = etPassword.getText().toString();
                // Both values go through LoginHelper.checkAccount; if either fails, the click
                // stops here without showing the loading dialog or sending anything.
                if (!LoginHelper.checkAccount(account) || !LoginHelper.checkAccount(password)) {
                    return;
                }
                // Both listener callbacks hide this dialog, so every response path closes it.
                DialogHelper.showLoading(context);
                final NetworkParameters params = new NetworkParameters();
                params.add("username", account);
                params.add("pwd", password);
                // The sign covers only username and password, added before the other fields
                String sign = BaseHelper.md5(BaseHelper.md5(params.buildSign()));
                params.add("icon", "1");
                params.add("channel", AppConfig.channel);
                params.add("gameId", AppConfig.gameId);
                // Added after the sign was computed, so the signature does not cover icon,
                // channel, gameId, imei or device.
                params.add("sign", sign);
                params.add("imei", AppConfig.imei);
                params.add("device", AppConfig.deviceName);
                final RequestListener listener = new RequestListener() {
                    @Override
                    public void onError(ZenException e) {
                        DialogHelper.hideLoading();
                        RequestUtils.handleException(e);
                    }

                    @Override
                    public void onComplete(String response) {
                        DialogHelper.hideLoading();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                BaseHelper.showToast(R.string.register_success);
                                Intent intent = new Intent();
                                intent.putExtra("account", account);
                                intent.putExtra("password", password);
                                // The caller receives the just-registered credentials in the
                                // result intent.
                                setResult(LoginHelper.REGISTER_RESULT, intent);
                                finish();
                            }
                        };
                        // handleResponse gets the success runnable; a non-null returned exception
                        // is passed to onError, which hides the loading dialog and reports the
                        // failure the same way as a network error.
                        ZenException error = RequestUtils.handleResponse(response, runnable, 104);
                        if (error != null) {
                            onError(error);
                        }
                    }
                };
                BaseHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The POST is started through BaseHelper.runOnUiThread; the listener built
                        // above receives its outcome.
                        requestHttpPost(NetworkConfig.REGISTER_SERVER, params, listener);
                    }
                });
            }
        });
    }

    private void initViews() {
        this.etAccount = (EditText) findViewById(R.id.et_register_account);
        this.etPassword = (EditText) findViewById(R.id.et_register_password);
        // The international flag takes precedence over traditional; with neither set, the default
        // title image is used.
        if (AppConfig.international) {
            ((ImageView) findViewById(R.id.iv_title)).setImageResource(R.drawable.iv_register_en);
        } else if (AppConfig.traditional) {
            ((ImageView) findViewById(R.id.iv_title)).setImageResource(R.drawable.iv_register_tw);
        } else {
            ((ImageView) findViewById(R.id.iv_title)).setImageResource(R.drawable.iv_register);
        }
    }

    private void requestHttpPost(String url, NetworkParameters params, RequestListener listener) {
        // Sends the parameters with the "POST" method and reports the result to listener.
        AsyncZenRunner.request(url, params, "POST", listener);
    }
}
