/*
 * Reads an app id, an app key and a list of numbered pay codes from a bundled properties asset,
 * and turns them into JSON objects for a payment request. buildPayConfig reloads the asset on
 * every call. It returns the id and key, or shows a toast and returns null when anything is
 * missing. buildPayInfo looks its code up in the shared static table that loading fills, so it
 * finds a code only after a successful load.
 */
package com.lannoria.platform.purchase.offline;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaPlatform;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MMPayConfig {
    private static String appId;
    private static String appKey;
    /**
     * Keyed by the numeric ids listed under pay_id; nothing here removes entries, so codes from
     * earlier loads stay in place.
     */
    private static SparseArray<String> payCodes = new SparseArray<String>();
    
    public static JSONObject buildPayConfig(){
        boolean valid = loadProperties();
        JSONObject json = null;
        if (!valid) {
            BaseHelper.showToast("MM弱联网计费点为空");
        } else {
            try {
                json = new JSONObject();
                json.put("appId", appId);
                json.put("appKey", appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static JSONObject buildPayInfo(int payCodeId) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // An id that was never loaded makes SparseArray.get return null, and JSONObject.put
            // with a null value leaves the payCode key out.
            json.put("payCode", payCodes.get(payCodeId));
            json.put("notifyUrl", "http://www.pay-host.example/wap/mmpay/callback");
            // "data" carries the current time in epoch milliseconds.
            json.put("data", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static boolean loadProperties(){
        boolean valid = false;

        Properties properties = new Properties();
        try {
            InputStream inputStream = LannoRiaPlatform.mApplicationContext.getAssets().open("mmsmspay.properties");
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            appId = properties.getProperty("app_id");
            appKey = properties.getProperty("app_key");

            String payId = properties.getProperty("pay_id");
            if (!TextUtils.isEmpty(payId) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                // pay_id is a comma-separated list, e.g. "1,2" requires properties named "1" and
                // "2"; each id must parse as an int or parseInt throws. An id with an empty code
                // stops with false, but codes stored before it stay in payCodes.
                String[] ids = payId.split(",");
                for (int i = 0; i < ids.length; i++) {
                    String code = properties.getProperty(ids[i]);
                    if (TextUtils.isEmpty(code)) {
                        return false;
                    } else {
                        payCodes.put(Integer.parseInt(ids[i]), code);
                    }
                }
                valid = true;
            } else {
                return false;
            }
        }
        return valid;
    }
}
