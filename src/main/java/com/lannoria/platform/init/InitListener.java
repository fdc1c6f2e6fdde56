/*
 * Network callback for one pay-config request. It parses the reply and posts INIT_COMPLETE to
 * InitHandler, or re-sends the same request through InitRequest.getPayConfig on failure. Once the
 * retries are used up, it posts INIT_ERROR with the exception.
 */
package com.lannoria.platform.init;

import android.os.Message;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.exception.ZenException;

import org.json.JSONObject;

public class InitListener implements RequestListener {
	
	private int payType;
	private InitHandler initHandler;
	private InitRequest initRequest;
	/**
	 * Retry counter, kept across re-requests because the same listener instance is passed back to
	 * getPayConfig.
	 */
	int count;
	
	public InitListener(int payType, InitHandler initHandler, InitRequest initRequest) {
		this.payType = payType;
		this.initHandler = initHandler;
		this.initRequest = initRequest;
	}
	
	@Override
	public void onComplete(String response) {
		BaseHelper.log("payConfig : " + payType, response);
		JSONObject jsonObject = BaseHelper.string2JSON(response);
		// A reply that does not parse is handled as an error, so it goes through the retry path.
		if(jsonObject==null){			
			onError(new ZenException(1, response));
		}else{
			Message msg = new Message();
			msg.what = InitHandler.INIT_COMPLETE;
			msg.arg1 = payType;
			msg.obj = jsonObject;
			initHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(ZenException e) {
		// Trace: the first three failures each retry (count 0→1, 1→2, 2→3), and the fourth posts
		// INIT_ERROR, so at most four requests are made per pay type.
		if(count<3){
			count++;
			initRequest.getPayConfig(payType, this);
		}else{
			Message msg = new Message();
			msg.what = InitHandler.INIT_ERROR;
			msg.arg1 = payType;
			msg.obj = e;
			initHandler.sendMessage(msg);
		}
	}
	
}
