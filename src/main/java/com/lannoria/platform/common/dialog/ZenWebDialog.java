/*
 * Dialog that hosts a WebView for a given URL, showing a ProgressDialog while each page loads. It
 * exposes a JavaScript bridge whose methods close the dialog, forward payment JSON to native code,
 * or post results to a PurchaseHandler. mPageUrl follows the page being loaded, and each bridge
 * method acts only while that page has mUrl's scheme, host and port. The back key steps back
 * through web history before it closes the dialog.
 */
package com.lannoria.platform.common.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.purchase.PurchaseHandler;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ZenWebDialog extends Dialog {

    private LinearLayout content;
    private String mUrl;
    private ProgressDialog mProgress;
    private WebView mWebView;
    /**
     * False unless the four-argument constructor sets it; false gives a 90% sized dialog.
     */
    private boolean mFullScreen;
    /**
     * Set only by the constructors that take a handler; the payment bridge methods post their
     * results here.
     */
    private PurchaseHandler mHandler;
    /** 当前页面地址，只有与mUrl同源的页面可以调用桥接方法 */
    private volatile String mPageUrl;

    public ZenWebDialog(Context context, String url) {
        super(context);
        mUrl = url;
        BaseHelper.log("WebView", url);
    }

    public ZenWebDialog(Context context, String url, PurchaseHandler handler) {
        this(context, url);
        mHandler = handler;
    }

    public ZenWebDialog(Context context, String url, PurchaseHandler handler, boolean fullScreen) {
        this(context, url, handler);
        mFullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress window also uses TYPE_SYSTEM_ALERT, so it can appear above the dialog's own
        // window.
        mProgress = new ProgressDialog(getContext());
        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgress.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mProgress.setMessage("Loading...");

        // 加入Dialog主体，线性布局
        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        // Window features must be requested before addContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(0, 0);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setUpWebView();
        // Full screen uses the raw display size. Otherwise each side is 0.9 of it, truncated by
        // the int cast. For example, 1080x1920 becomes 972x1728.
        DisplayMetrics metrics = getContext().getApplicationContext().getResources().getDisplayMetrics();
        if (mFullScreen) {
            addContentView(content,
                    new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels));
        } else {
            addContentView(content,
                    new FrameLayout.LayoutParams((int) (metrics.widthPixels * 0.9),
                            (int) (metrics.heightPixels * 0.9)));
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setUpWebView() {
        // 构建一个基于WebView的布局
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ZenWebViewClient());
        // Registered under the JavaScript name "dismiss", so a page calls
        // window.dismiss.onDismiss() and so on. Only the @JavascriptInterface methods are
        // reachable.
        mWebView.addJavascriptInterface(new DismissJavaScriptInterface(), "dismiss");
        // Seeded before loadUrl so the origin check has a value before the first onPageStarted.
        mPageUrl = mUrl;
        mWebView.loadUrl(mUrl);

        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(fill);
        content.addView(mWebView);
    }

    public class ZenWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Updated at the start of every navigation, so after a redirect to another host,
            // bridge calls are ignored until the page is back on the original origin.
            mPageUrl = url;
            mProgress.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissProgress();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // canGoBack is read before dismissWebView, which may itself go back. With history
            // present the key is consumed and the dialog stays. Otherwise dismissWebView has
            // already called dismiss().
            boolean goBack = mWebView.canGoBack();
            dismissWebView(true);
            if (goBack) {
                return true;// 网页后退，不关闭对话框
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dismissWebView(boolean isGoBack) {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        dismissProgress();
        // The bridge passes false, so a page-requested close always dismisses, even with history.
        if (mWebView.canGoBack() && isGoBack) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }

    private void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Compares only scheme, host and port, so any path on the original origin passes. Uri.getPort
     * returns -1 when no port is written, so an explicit default port does not match an omitted
     * one.
     */
    private boolean isTrustedPage() {
        Uri page = Uri.parse(mPageUrl);
        Uri home = Uri.parse(mUrl);
        return TextUtils.equals(page.getScheme(), home.getScheme()) && TextUtils.equals(page.getHost(), home.getHost())
                && page.getPort() == home.getPort();
    }

    class DismissJavaScriptInterface {

        @JavascriptInterface
        public void onDismiss() {
            if (!isTrustedPage()) return;
            // 桥接方法在后台线程调用，WebView和Dialog须在UI线程操作
            BaseHelper.runOnUiThread(new Runnable() {
                public void run() {
                    dismissWebView(false);
                }
            });
        }

        @JavascriptInterface
        public void onAndroidPay(String payJson) {
            if (!isTrustedPage()) return;
            // The JSON string goes unchanged to the native pay entry point.
            LannoRiaPlatformJNI.pay(payJson);
        }

        @JavascriptInterface
        public void onPaySDK(int payChannel, String payJson) {
            // Code 3 marks an SDK payment and 4 (onPaySMS) an SMS payment; the channel travels in
            // arg1.
            handleMessage(3, payChannel, payJson);
        }

        @JavascriptInterface
        public void onPaySMS(int payChannel, String smsJson) {
            handleMessage(4, payChannel, smsJson);
        }

        @JavascriptInterface
        public void onPaySucceed(String result) {
            if (!isTrustedPage()) return;
            // onDismiss rechecks the origin and posts the close to the UI thread. The raw result
            // is then sent to mHandler as code 7, and failures below use code 8 with a
            // ZenException.
            onDismiss();
            mHandler.sendMessage(mHandler.obtainMessage(7, result));
        }

        @JavascriptInterface
        public void onPayFailed(String result) {
            if (!isTrustedPage()) return;
            onDismiss();
            mHandler.sendMessage(mHandler.obtainMessage(8, new ZenException(result)));
        }

        /**
         * Closes the dialog and then reports to mHandler. For example, onPaySDK(5, json) with
         * parseable json sends code 3, arg1 5 and the JSONObject. When string2JSON gives null, it
         * sends code 8 with a ZenException holding the raw text, and arg1 is still 5.
         */
        private void handleMessage(int what, int payChannel, String data) {
            if (!isTrustedPage()) return;
            onDismiss();
            JSONObject jsonObject = BaseHelper.string2JSON(data);

            Message msg = new Message();
            msg.arg1 = payChannel;
            if (jsonObject != null) {
                msg.what = what;
                msg.obj = jsonObject;
            } else {
                // unparseable data is reported as a failed payment
                msg.what = 8;
                msg.obj = new ZenException(data);
            }
            mHandler.sendMessage(msg);
        }
    }

}
