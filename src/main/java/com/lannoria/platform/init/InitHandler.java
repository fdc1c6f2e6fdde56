/*
 * Runs init results on the handler's thread and turns them into third-party SDK init calls or
 * error reports. arg1 carries the pay type, and obj carries either the JSON config or a
 * ZenException, as posted by InitRequest and InitListener.
 */
package com.lannoria.platform.init;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.ThirdPartySdk;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.exception.ZenException;

import org.json.JSONObject;

public class InitHandler extends Handler {
	
	public static final int INIT_COMPLETE = 1;
	public static final int INIT_ERROR = 2;
	
	private Context context;
	private RequestListener onInitListener;
	
	public InitHandler(Context context, RequestListener onInitListener) {
		this.context = context;
		this.onInitListener = onInitListener;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int payType = msg.arg1;
		switch (msg.what) {
		case INIT_COMPLETE:
			JSONObject initSdkJson = null;
			// obj is null for pay types that InitRequest initialises locally, and the SDK then
			// receives a null config.
			if (msg.obj != null) {
				initSdkJson = (JSONObject) msg.obj;
			}
			ThirdPartySdk.getInstance().init(context, payType, onInitListener, initSdkJson);
			break;
		case INIT_ERROR:
			handleException(msg.obj);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发生错误时提示
	 * @param obj
	 */
	private void handleException(Object obj) {
		// Anything other than a ZenException, including null, is dropped, so neither a callback
		// nor a toast happens.
		if (obj != null && obj instanceof ZenException) {
			ZenException e = (ZenException) obj;
			if (onInitListener != null)
				this.onInitListener.onError(e);
			else{
				// Without an init listener, the error message is shown to the user as a toast.
				BaseHelper.showToast(e.getErrorMessage());
			}
		}
	}
	
}
