/*
 * Dispatches on the pay type to the matching builder: only type 33 is handled, routed to
 * MMPayConfig, and every other type returns null.
 */
package com.lannoria.platform.purchase.offline;

import org.json.JSONObject;

public class PayConfig {
    public static JSONObject buildPayConfig(int payType) {
        JSONObject json = null;
        switch (payType) {
            case 33: // MM
                json = MMPayConfig.buildPayConfig();
                break;

            default:
                break;
        }
        return json;
    }
    
    /**
     * Same dispatch as buildPayConfig, passing payCodeId through to the code lookup.
     */
    public static JSONObject buildPayInfo(int payType, int payCodeId) {
        JSONObject json = null;
        switch (payType) {
            case 33: // MM
                json = MMPayConfig.buildPayInfo(payCodeId);
                break;

            default:
                break;
        }
        return json;
    }
}
