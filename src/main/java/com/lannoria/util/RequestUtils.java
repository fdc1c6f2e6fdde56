package com.lannoria.util;

import android.text.TextUtils;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.common.exception.ZenException;

import org.json.JSONObject;

public class RequestUtils {
	public static ZenException handleResponse(String req_result,Runnable runnable,int request_err) {
        ZenException e = null;
        
        JSONObject jo = BaseHelper.string2JSON(req_result);
        if (jo == null) {
			if(request_err == 302) {
				e = new ZenException(302, "");
			}else {
				e = new ZenException(200, "No response from the web server.");
			}
        }else{
        	if (jo.optInt("ret") == 1) {
                BaseHelper.runOnUiThread(runnable);
                BaseHelper.log("response", jo.toString());
        	} else {
                String retMsg = jo.optString("data");
                e = new ZenException(request_err, retMsg);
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
