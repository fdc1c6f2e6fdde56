/*
 * Sends ad-related GET requests and shows a reminder dialog about ads. Each request method builds
 * a fresh NetworkParameters from AppConfig's device, game, channel and version fields, usually
 * adding the current ZenUserInfo user id and an entry id. It then posts the parameters through
 * AsyncZenRunner to one of three NetworkConfig endpoints: availability, request or pay. Only
 * checkAdEntry and requestAdMobileEntry attach a listener. The others pass null, so their
 * responses are not read here. showAdDialog is independent of the requests and keeps its own
 * opt-out flag in PreferencesUtils.
 */
package com.lannoria.platform.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.R;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.dialog.LannoRiaDialog;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.util.PreferencesUtils;
import com.lannoria.util.RequestUtils;

public class AdHelper {

    /**
     * Queries the availability endpoint for entryId. On success it hands the raw response, r and
     * the value 202 to RequestUtils.handleResponse, which decides whether r runs. Errors are only
     * printed, so r never runs when the request fails.
     */
    public static void checkAdEntry(final int entryId, String extra, final Runnable r) {
        NetworkParameters params = new NetworkParameters();
        params.add("imei", AppConfig.imei);
        params.add("gameId", AppConfig.gameId);
        params.add("userId", ZenUserInfo.getInstance().userId);
        params.add("id", entryId);
        params.add("channel", AppConfig.channel);
        params.add("version", AppConfig.versionName);
        params.add("extra", extra);
        RequestListener listener = new RequestListener() {

            @Override
            public void onError(ZenException e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete(String response) {
                RequestUtils.handleResponse(response, r, 202);
            }
        };
        AsyncZenRunner.request(NetworkConfig.AD_MOBILE_AVAILABLE_SERVER, params, "GET", listener);
    }

    /**
     * Sends the same parameter set as checkAdEntry, but to the request endpoint. With a null
     * listener the reply and any error are dropped.
     */
    public static void requestAdEntry(int entryId, String extra) {
        NetworkParameters params = new NetworkParameters();
        params.add("imei", AppConfig.imei);
        params.add("gameId", AppConfig.gameId);
        params.add("userId", ZenUserInfo.getInstance().userId);
        params.add("id", entryId);
        params.add("channel", AppConfig.channel);
        params.add("version", AppConfig.versionName);
        params.add("extra", extra);
        AsyncZenRunner.request(NetworkConfig.AD_MOBILE_REQUEST_SERVER, params, "GET", null);
    }

    /**
     * Omits userId and id, so the pay endpoint sees only device, game, channel and version.
     */
    public static void bonusAdEntry() {
        NetworkParameters params = new NetworkParameters();
        params.add("imei", AppConfig.imei);
        params.add("gameId", AppConfig.gameId);
        params.add("channel", AppConfig.channel);
        params.add("version", AppConfig.versionName);
        AsyncZenRunner.request(NetworkConfig.AD_MOBILE_PAY_SERVER, params, "GET", null);
    }

    /**
     * Same endpoint as requestAdEntry, but without "extra" and with a listener. It logs the
     * response or error under the "Ad" tag and passes the value 201 to handleResponse, where
     * checkAdEntry uses 202.
     */
    public static void requestAdMobileEntry(final int entryId, final Runnable r) {
        NetworkParameters params = new NetworkParameters();
        params.add("imei", AppConfig.imei);
        params.add("gameId", AppConfig.gameId);
        params.add("userId", ZenUserInfo.getInstance().userId);
        params.add("id", entryId);
        params.add("channel", AppConfig.channel);
        params.add("version", AppConfig.versionName);
        RequestListener requestListener = new RequestListener() {

            @Override
            public void onError(ZenException e) {
                BaseHelper.log("Ad", e.toString());
            }

            @Override
            public void onComplete(String response) {
                BaseHelper.log("Ad", response);
                RequestUtils.handleResponse(response, r, 201);
            }
        };
        AsyncZenRunner.request(NetworkConfig.AD_MOBILE_REQUEST_SERVER, params, "GET", requestListener);
    }

    public static void bonusAdMobileEntry(String gameId) {
        NetworkParameters params = new NetworkParameters();
        params.add("imei", AppConfig.imei);
        // The game id comes from the caller instead of AppConfig.gameId, which is the only
        // difference from bonusAdEntry.
        params.add("gameId", gameId);
        params.add("channel", AppConfig.channel);
        params.add("version", AppConfig.versionName);
        AsyncZenRunner.request(NetworkConfig.AD_MOBILE_PAY_SERVER, params, "GET", null);
    }

    /**
     * Returns at once once "ad_not_remind" is stored as true. Both buttons send empty message 1 to
     * handler, so the caller continues the same way whichever is pressed. Only the negative button
     * also stores the flag and shows a tip toast, so every later call returns without a dialog.
     */
    public static void showAdDialog(Context context, final Handler handler) {
        if (PreferencesUtils.getInstance().getBoolean("ad_not_remind", false)) {
            return;
        }
        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setTitle(R.string.ad_title);
        builder.setMessage(R.string.ad_message);
        builder.setPositiveButton(R.string.ad_positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(1);
            }
        });
        builder.setNegativeButton(R.string.ad_negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(1);
                PreferencesUtils.getInstance().saveBoolean("ad_not_remind", true);
                BaseHelper.showToast(R.string.ad_not_remind_tips, Toast.LENGTH_LONG);
            }
        });
        LannoRiaDialog dialog = builder.create();
        dialog.show();
    }
}
