/*
 * Turns a JSON response string into either a success callback run on the UI thread or a
 * ZenException. The exception is logged and shown as a toast when it has a message and its code is
 * not 302, then returned; null means success.
 */
package com.lannoria.util;

import android.text.TextUtils;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.common.exception.ZenException;

import org.json.JSONObject;

public class RequestUtils {
	public static ZenException handleResponse(String response,Runnable runnable,int errorCode) {
        ZenException e = null;
        
        JSONObject json = BaseHelper.string2JSON(response);
        if (json == null) {
			// An unparseable response keeps code 302 with an empty message, so no toast appears;
			// any other caller code becomes 200.
			if(errorCode == 302) {
				e = new ZenException(302, "");
			}else {
				e = new ZenException(200, "No response from the web server.");
			}
        }else{
        	// Only ret 1 counts as success; optInt gives 0 for a missing ret, so such replies take
        	// the error path with the data field as message.
        	if (json.optInt("ret") == 1) {
                BaseHelper.runOnUiThread(runnable);
                BaseHelper.log("response", json.toString());
        	} else {
                String retMsg = json.optString("data");
                e = new ZenException(errorCode, retMsg);
            }
        }
        if (e != null) {
            handleException(e);
        }
        return e;
   }
	
   public static void handleException(ZenException e) {
        BaseHelper.log("exception", e.toString());

        if (e.getErrorCode() != 302) {
        	if(!TextUtils.isEmpty(e.getErrorMessage()))
        		BaseHelper.showToast(e.getErrorMessage());
        }
   }
}
