/*
 * Runs the two server calls of a purchase: one fetches the payment types that apply to a product,
 * and one creates an order for a chosen type. Each raw reply string, or any error, goes to the
 * PurchaseListener given at construction. Both calls read the product id, count and price from the
 * same ZenBuyInfo. They add app settings from AppConfig and device details from BaseHelper, and
 * send asynchronous GETs through AsyncZenRunner. Static helpers build the appExtra JSON; pay type
 * 14 is the only type that yields an object, holding app and device fields with the IP reshaped by
 * buildUniIp.
 */
package com.lannoria.platform.purchase;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.platform.data.ZenUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRequest {
    /**
     * The product being bought; both request builders read it, and it is never reassigned after
     * construction.
     */
    private ZenBuyInfo payInfo;

    /**
     * Receives every outcome: errors go to onNetworkError, and replies go to onPayType or
     * onPayInfo as unparsed response strings.
     */
    private PurchaseListener listener;

    public PurchaseRequest(ZenBuyInfo payInfo, PurchaseListener listener) {
        this.payInfo = payInfo;
        this.listener = listener;
    }

    /**
     * The server's reply is passed to listener.onPayType as is; nothing here parses it.
     */
    public void getPayType() {
        RequestListener requestListener = new RequestListener() {
            @Override
            public void onError(ZenException e) {
                listener.onNetworkError(e);
            }

            @Override
            public void onComplete(String response) {
                listener.onPayType(response);
            }
        };
        requestPayTypeServer(requestListener);
    }

    /**
     * The reply reaches onPayInfo together with the pay type it was requested for, so the listener
     * can tell which type the order belongs to.
     */
    public void getPayInfo(int payType) {
        // A final copy is needed so the anonymous listener below can capture the value.
        final int finalPayType = payType;
        RequestListener requestListener = new RequestListener() {
            @Override
            public void onError(ZenException e) {
                listener.onNetworkError(e);
            }

            @Override
            public void onComplete(String response) {
                listener.onPayInfo(finalPayType, response);
            }
        };
        requestPayOrderServer(payType, requestListener);
    }

    private void requestPayTypeServer(RequestListener requestListener) {
        NetworkParameters params = new NetworkParameters();
        params.add("gameId", AppConfig.gameId);
        params.add("userId", ZenUserInfo.getInstance().userId);
        params.add("propId", payInfo.getProductId());
        params.add("pnum", payInfo.getCount());
        // money is the unit price as a string, not multiplied by pnum; the server receives the
        // count separately.
        params.add("money", String.valueOf(payInfo.getProductPrice()));
        params.add("channel", AppConfig.channel);
        params.add("network", BaseHelper.getNetworkTypeName());
        params.add("carrier", BaseHelper.getSimOperator());
        params.add("simSerial", BaseHelper.getSimSerialNumber());
        params.add("version", AppConfig.versionName);
        params.add("supportType", AppConfig.paySupport);
        AsyncZenRunner.request(NetworkConfig.PAY_TYPE_SERVER, params, "GET", requestListener);
    }

    private void requestPayOrderServer(int payType, RequestListener requestListener) {
        NetworkParameters params = new NetworkParameters();
        // The keys here differ from the pay-type request (gameid, uid, pid instead of gameId,
        // userId, propId), so they cannot be shared between the two builders.
        params.add("gameid", AppConfig.gameId);
        params.add("payType", payType);
        params.add("uid", ZenUserInfo.getInstance().userId);
        params.add("pid", payInfo.getProductId());
        params.add("pnum", payInfo.getCount());
        params.add("money", String.valueOf(payInfo.getProductPrice()));
        params.add("channel", AppConfig.channel);
        params.add("imei", AppConfig.imei);
        // buildSign runs when only the parameters above have been added, so moving a parameter
        // across this line can change what the sign is computed over.
        params.add("sign", BaseHelper.md5(params.buildSign()));
        params.add("carrier", BaseHelper.getSimOperator());
        params.add("province", AppConfig.province);
        params.add("extra", payInfo.getPayDescription());
        // A JSON array with at most one element; it is "[]" for any pay type other than 14.
        params.add("appExtra", buildExtraArray(payType));
        params.add("simSerial", BaseHelper.getSimSerialNumber());
        AsyncZenRunner.request(NetworkConfig.PAY_ORDER_SERVER, params, "GET", requestListener);
    }

    /**
     * Covers every type in AppConfig.payTypeIntArray and skips the ones buildExtra returns null
     * for. For example, the list [3, 14, 20] gives a one-element array holding the type-14 object.
     */
    public static String buildExtraArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < AppConfig.payTypeIntArray.size(); i++) {
            int subPayType = AppConfig.payTypeIntArray.get(i);
            JSONObject jsonObject = buildExtra(subPayType);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray.toString();
    }

    public static String buildExtraArray(int payType) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = buildExtra(payType);
        if (jsonObject != null) {
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Returns null for every type except 14. For type 14, a JSONException is only logged, so the
     * object returned may be partly filled.
     */
    public static JSONObject buildExtra(int payType) {
        JSONObject jsonObject = null;
        switch (payType) {
        case 14:
            try {
                jsonObject = new JSONObject();
                String mac = BaseHelper.getLocalMacAddress();
                if (!TextUtils.isEmpty(mac)) {
                    // Colons are stripped, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; an
                    // empty MAC is stored unchanged.
                    mac = mac.replaceAll(":", "");
                }
                jsonObject.put("appname", BaseHelper.getAppName());
                jsonObject.put("macaddress", mac);
                jsonObject.put("ipaddress", buildUniIp(BaseHelper.getLocalIPAddress()));
                jsonObject.put("imei", AppConfig.imei);
                PackageInfo info = BaseHelper.getPackageInfo();
                // appversion is left out when the package info can't be obtained.
                if (info != null) {
                    jsonObject.put("appversion", info.versionName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;

        default:
            break;
        }

        return jsonObject;
    }

    public static String buildUniIp(String ipaddress) {
        String[] args = ipaddress.replace(".", ",").split(",");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (args[i].length() < 3) {
                for (int j = args[i].length(); j < 3; j++) {
                    args[i] = "0" + args[i];
                }
            }
            buffer.append(args[i]);
        }
        return buffer.toString();
    }
}
