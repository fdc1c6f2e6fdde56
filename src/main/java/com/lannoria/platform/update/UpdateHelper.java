/*
 * Decides from a server update response whether to download a newer APK silently or show an update
 * dialog, then drives the download service and installs the file when it finishes. checkUpdate
 * builds the file name and URL, and showUpdateDialog builds the dialog. The dialog's first button
 * press starts the service and registers a DownloadReceiver, which writes progress into the
 * dialog's views and launches the installer on completion. The status field is shared across these
 * steps: 0 is idle, 6 means a download was started from the dialog, and 1 means the file is
 * complete.
 */
package com.lannoria.platform.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoria.download.service.DownloadService;
import com.lannoria.download.utils.ConfigUtils;
import com.lannoria.download.utils.StorageUtils;
import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.R;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.dialog.LannoRiaDialog;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.util.ResUtils;

import java.io.File;

import org.json.JSONObject;

public class UpdateHelper {
    private int       status = 0;
    /**
     * Set by showUpdateDialog only after the dialog is shown; DownloadReceiver writes to these
     * views, so they must be set before any progress broadcast arrives.
     */
    TextView    mTextView;
    ProgressBar progressBar;
    Button      updateButton;

    LannoRiaDialog dialog;

    public void showUpdateDialog(final Context context, final boolean mustUpdate, final String url, final String apkName, final String updateMsg) {
        // ret is true when the URL is still among the stored download preferences. An existing
        // file counts as ready only when it exists and ret is false, so a file whose URL is still
        // recorded is not offered for install.
        boolean ret = checkApkDownload(context, url);
        final boolean apkReady = isApkExists(apkName) && !ret;

        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setLayoutResID(R.layout.dialog_update);
        if (apkReady) {
            builder.setCancelButtonVisibility(true);
            builder.setMessage(context.getText(R.string.update_apk_exist));
        } else {
            builder.setMessage(updateMsg);
        }
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Installs when the download has finished (status 1) or a ready file was found.
                // From idle it starts a background download (type 6) and swaps the button for the
                // progress bar. While status is 6, a press does nothing.
                if (status == 1 || apkReady) {
                    installApk(apkName);
                } else if (status == 0) {
                    int type = 6;
                    startDownloadService(context, type, url);
                    // The receiver routes progress broadcasts into this dialog's views and
                    // unregisters itself on the completion broadcast.
                    registerDownloadReceiver(context);
                    status = type;
                    updateButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        builder.setNeutralButton("", null);
        builder.setDismissable(false);
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (status == 6) {
                    BaseHelper.showToast(R.string.update_background);
                } else {
                    BaseHelper.showToast(R.string.update_cancel);
                }
            }
        });
        // Only a forced update gets this cancel handler, which asks for confirmation before
        // exiting.
        if (mustUpdate) {
            builder.setCancelButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelTips(context);
                }
            });
        }
        dialog = builder.create();
        dialog.show();

        // The views can be found only after show() has inflated the layout.
        Window window = dialog.getWindow();
        mTextView = (TextView) window.findViewById(R.id.progress_text);
        progressBar = (ProgressBar) window.findViewById(R.id.progress_update);
        updateButton = (Button) window.findViewById(R.id.button1);
        if (apkReady) {
            updateButton.setBackgroundResource(R.drawable.btn_go_install);
            updateButton.setText(R.string.update_install);
        }

        // When status is still 6 from an earlier press on this helper, the rebuilt dialog shows
        // the progress bar instead of the button.
        if (status == 6) {
            updateButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private boolean checkApkDownload(Context context, String url) {
        SharedPreferences preferences = ConfigUtils.getPreferences(context);
        boolean ret = false;
        try {
            // Matches the URL against every stored value rather than one key; any exception while
            // reading counts as not found.
            ret = preferences.getAll().containsValue(url);
        } catch (Exception e) {
        }
        return ret;
    }

    private void showCancelTips(final Context context) {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // context must be an Activity, otherwise the cast throws ClassCastException.
                LannoRiaPlatform.exit((Activity) context, 1);
            }
        };

        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setMessage(context.getString(R.string.update_cancel_tips));
        // The cancel-labelled button has no listener and just closes the tip, while the
        // ok-labelled negative button runs the exit.
        builder.setPositiveButton(R.string.cancel, null);
        builder.setNegativeButton(R.string.ok, positiveListener);
        LannoRiaDialog dialog = builder.create();
        dialog.show();
    }

    private String buildApkName(String newVer) {
        StringBuffer sb = new StringBuffer();
        // Example: app name "Game", channel2nd "c1" and newVer "2.0" give
        // "Game_LannoRia_c1_2.0.apk".
        sb.append(BaseHelper.getAppName()).append('_').append("LannoRia")
                .append('_').append(AppConfig.channel2nd).append('_').append(newVer).append(".apk");
        return sb.toString();
    }

    public void checkUpdate(Context context, JSONObject json) {
        int ret = json.optInt("ret"); // 0:不更新, 1:提示更新， 2:强制更新
        if (ret == 1 || ret == 2) {
            String updateMsg = null;
            // Without an SD card, a forced update only shows a tip and an optional one is dropped
            // without notice.
            if (!BaseHelper.isSdCardMounted()) {
                if (ret == 2) {
                    DialogHelper.showDialog(ResUtils.getString(R.string.update_without_sdcard_tip));
                }
            } else {
                String newVer = json.optString("newestVer");
                String updateUrl = json.optString("newUrl");
                // Stored even when newUrl is empty, in which case nothing else happens.
                AppConfig.updateVersionName = newVer;
                if (!TextUtils.isEmpty(updateUrl)) {
                    String apkName = buildApkName(newVer);
                    // updateUrl is used as a plain prefix, so it has to end with a '/' for the
                    // file name to form the last path segment.
                    String url = updateUrl + apkName;
                    updateMsg = json.optString("announce");
                    // A silent download happens only for an optional update on Wi-Fi with auto set
                    // to 1; no receiver is registered and no dialog tracks it.
                    if (ret == 1 && BaseHelper.isWifiConnect() && json.optInt("auto") == 1) {
                        startDownloadService(context, 6, url);
                    } else {
                        showUpdateDialog(context, ret == 2, url, apkName, updateMsg);
                    }
                }
            }
        }
    }

    private void startDownloadService(Context context, int type, String url) {
        final String action = "com.lannoria.download.service.IDownloadService";
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());// service intents must be explicit since Android 5.0
        intent.putExtra("type", type);// 0:下载进度， 1：下载完成, 6:后台下载
        intent.putExtra("url", url);
        context.startService(intent);
    }

    private void registerDownloadReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.ACTION);
        context.registerReceiver(new DownloadReceiver(), intentFilter);
    }

    public void installApk(String apkName) {
        // The file is looked up by bare name under StorageUtils.FILE_ROOT; a path with no URI
        // scheme is wrapped as a file URI.
        String filePath = StorageUtils.FILE_ROOT + "/" + apkName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(filePath);
        String scheme = uri.getScheme();
        if (scheme == null) {
            uri = Uri.fromFile(new File(filePath));
        }
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        LannoRiaPlatform.mApplicationContext.startActivity(intent);
    }

    public boolean isApkExists(String apkName) {
        String filePath = StorageUtils.FILE_ROOT + "/" + apkName;
        File file = new File(filePath);
        return file.exists();
    }

    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            handleIntent(intent);
            // Unregisters only after handling the completion broadcast (type 1), so every progress
            // broadcast before it still reaches handleIntent.
            if (intent != null && intent.getIntExtra("type", -1) == 1) {
                context.unregisterReceiver(this);// 下载完成后注销
            }
        }

        private void handleIntent(Intent intent) {

            if (intent == null) {
                return;
            }

            if (!intent.getAction().equals(DownloadService.ACTION)) {
                return;
            }

            int type = intent.getIntExtra("type", -1);// 0:下载进度， 1：下载完成
            String url = intent.getStringExtra("url");
            // A broadcast without a url is ignored, whatever its type.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            switch (type) {
                case 0:
                    mTextView.setText(intent.getStringExtra("process_detail"));
                    // The long progress is cast to int for the bar, which fills against its own
                    // max.
                    progressBar.setProgress((int) intent.getLongExtra("process_progress", 0));
                    break;
                case 1:
                    status = 1;
                    progressBar.setProgress(progressBar.getMax());
                    progressBar.setVisibility(View.GONE);
                    mTextView.setVisibility(View.GONE);
                    updateButton.setBackgroundResource(R.drawable.btn_go_install);
                    updateButton.setText(R.string.update_install);
                    updateButton.setVisibility(View.VISIBLE);
                    try {
                        // The name after the last '/' matches the apkName that checkUpdate
                        // appended to the URL.
                        int indexExt = url.lastIndexOf('/');
                        String fileName = url.substring(indexExt + 1);
                        installApk(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

    }
}
