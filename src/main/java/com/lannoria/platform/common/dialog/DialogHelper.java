/*
 * Static entry points for message dialogs, web dialogs, a loading spinner and a network-retry
 * prompt. The short showDialog overloads funnel into the eight-argument version with defaults: no
 * title, the OK label, no negative button and not blocking. Most methods run their show call
 * through runOnUiThread, which picks Activity.runOnUiThread for an Activity context and
 * BaseHelper.runOnUiThread otherwise. The spinner lives in the static field dialog, shared by
 * showLoading and hideLoading, so only one spinner is tracked at a time.
 */
package com.lannoria.platform.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.R;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.purchase.PurchaseHandler;
import com.lannoria.util.ResUtils;

public class DialogHelper {

    /**
     * The current loading dialog: written inside showLoading's UI runnable and cleared by
     * hideLoading.
     */
    static Dialog dialog;

    public static void showDialog(int messageId) {
        String message = ResUtils.getString(messageId);
        showDialog(LannoRiaPlatform.mContext, null, message, 0, null, 0, null, false);
    }

    public static void showDialog(CharSequence message) {
        showDialog(LannoRiaPlatform.mContext, null, message, 0, null, 0, null, false);
    }

    public static void showDialog(Context context, CharSequence message, OnClickListener btnPositiveListener) {
        showDialog(LannoRiaPlatform.mContext, null, message, 0, btnPositiveListener, 0, null, false);
    }

    public static void showDialog(Context context, String title, CharSequence message, int btnPositiveTextId,
            OnClickListener btnPositiveListener) {
        showDialog(LannoRiaPlatform.mContext, title, message, btnPositiveTextId, btnPositiveListener, 0, null, false);
    }

    public static void showDialog(final Context context, String title, CharSequence message, int btnPositiveTextId,
            final OnClickListener btnPositiveListener, boolean block) {
        showDialog(LannoRiaPlatform.mContext, title, message, btnPositiveTextId, btnPositiveListener, 0, null,
                block);
    }

    /**
     * A zero text id selects a default. A zero positive id becomes R.string.ok, and a zero
     * negative id adds no negative button. For example, showDialog("Saved") passes 0 and 0 and
     * yields a single OK button. The builder runs on the caller's thread, and only show() is
     * posted to the UI thread.
     */
    public static void showDialog(final Context context, String title, CharSequence message, int btnPositiveTextId,
            final OnClickListener btnPositiveListener, int btnNegativeTextId,
            final OnClickListener btnNegativeListener, boolean block) {

        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(btnPositiveTextId == 0 ? R.string.ok : btnPositiveTextId, btnPositiveListener);
        if (btnNegativeTextId != 0) {
            builder.setNegativeButton(btnNegativeTextId, btnNegativeListener);
        }
        // A blocking dialog cannot be cancelled and also passes true to setCancelButtonVisibility.
        if (block) {
            builder.setCancelable(false);
            builder.setCancelButtonVisibility(true);
        }
        final LannoRiaDialog dialog = builder.create();
        runOnUiThread(context, new Runnable() {

            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * The dialog is constructed inside the runnable, so both its creation and show happen on the
     * UI thread.
     */
    public static void showWebDialog(final Context context, final String url) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ZenWebDialog dialog = new ZenWebDialog(context, url);
                dialog.show();
            }
        };
        runOnUiThread(context, runnable);
    }

    public static void showPayWebDialog(final Context context, final String url, final PurchaseHandler purchaseHandler) {
        showPayWebDialog(context, url, purchaseHandler, false);
    }

    public static void showPayWebDialog(final Context context, final String url, final PurchaseHandler purchaseHandler,
            final boolean fullScreen) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ZenWebDialog dialog = new ZenWebDialog(context, url, purchaseHandler, fullScreen);
                dialog.show();
            }
        };
        runOnUiThread(context, runnable);
    }

    /**
     * Unlike the other methods, this builds and shows on the calling thread, using the application
     * context. The TYPE_SYSTEM_ALERT window type requires the app to hold Android's
     * system-alert-window permission before show() succeeds.
     */
    public static void showSystemWebDialog(final String url) {
        ZenWebDialog dialog = new ZenWebDialog(LannoRiaPlatform.mApplicationContext, url);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * A null message and cancelable true produce a bare spinner with no text.
     */
    public static void showLoading(Context context) {
        showLoading(context, null, true);
    }

    /**
     * The message is a string resource id, resolved through context.getString before the UI post.
     */
    public static void showLoading(Context context, int message, boolean cancelable) {
        String loadingMsg = context.getString(message);
        showLoading(context, loadingMsg, cancelable);
    }

    public static void showLoading(final Context context, final String message, final boolean cancelable) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Dismisses any spinner already showing first, so repeated showLoading calls
                // replace it instead of stacking dialogs.
                hideLoading();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(cancelable);
                dialog = builder.create();
                // The title feature is removed before show(), and the window background is made
                // fully transparent via ColorDrawable(0).
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFeatureDrawableAlpha(0, 0);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();
                // The content view is set after show(), replacing the alert's layout with
                // R.layout.progress_bar. A null or empty message uses the layout as is. Otherwise
                // its R.id.tv_progress text is set first.
                if (TextUtils.isEmpty(message)) {
                    dialog.getWindow().setContentView(R.layout.progress_bar);
                } else {
                    LayoutInflater mInflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = mInflater.inflate(R.layout.progress_bar, null);
                    TextView tvProgress = (TextView) v.findViewById(R.id.tv_progress);
                    tvProgress.setText(message);
                    dialog.getWindow().setContentView(v);
                }
            }
        };
        runOnUiThread(context, runnable);
    }

    public static void hideLoading() {
        // The field is cleared only when the dialog is currently showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Activity.runOnUiThread runs the runnable immediately when already on the UI thread and posts
     * it otherwise. Non-Activity contexts go through BaseHelper.runOnUiThread.
     */
    private static void runOnUiThread(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(runnable);
        } else {
            BaseHelper.runOnUiThread(runnable);
        }
    }

    public static void showNetworkRetry(final Context context, final OnClickListener retryListener) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String netTips = ResUtils.getString(R.string.network_setting);
                LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
                builder.setMessage(netTips);
                // The retry button sits in the negative slot and exists only with a retryListener.
                // When pressed, it rechecks connectivity. If connected, it calls the listener and
                // dismisses. If not, it shows a toast and leaves the prompt open.
                if (retryListener != null) {
                    builder.setNegativeButton(R.string.retry, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (BaseHelper.isConnected()) {
                                retryListener.onClick(dialog, which);
                                dialog.dismiss();
                            } else {
                                BaseHelper.showToast(R.string.network_retry);
                            }
                        }
                    });
                }
                // Opens the wireless settings screen without dismissing, so the prompt is still
                // there when the user returns.
                builder.setPositiveButton(R.string.setting, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        context.startActivity(intent);
                    }
                });
                // The prompt is non-cancelable and non-dismissable, so it closes only through a
                // successful retry.
                builder.setCancelable(false);
                builder.setDismissable(false);
                builder.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        };
        runOnUiThread(context, runnable);
    }
}
