/*
 * Runs each request posted to the TaskThread's looper on that thread: what 0 starts init, what 2
 * starts auth or order depending on arg1, what 7 reports code 1000, and other values are ignored.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

class RequestHandler extends Handler {
	final TaskThread taskThread;
	
	RequestHandler(TaskThread taskThread, Looper looper) {
		super(looper);
		this.taskThread = taskThread;
	}

	@Override
	public void handleMessage(Message msg) {
		RequestInfo requestObj = (RequestInfo) msg.obj;		
		LogUtil.debug("TaskThread", "ReqHandler Handler id:"+Thread.currentThread().getId());
		LogUtil.debug("TaskThread", "ReqHandler Handler name:"+Thread.currentThread().getName());
		
		// Cleared for every message, so the flag is true only while an order chosen below is being
		// handled.
		TaskThread.orderError = false;
		switch (msg.what) {
		// init request
		case 0:
			taskThread.runInit(requestObj);
			break;
		case 2:
			//SMS 订购
			LogUtil.debug("TaskThread", "ORDER_REQUEST ");
			
			int getAutherRet = msg.arg1;
			msg.getData();
			
			SdkConfig.setRetCode(-1);
			// arg1 0 means authorize; any other value marks an order error and goes straight to
			// runOrder.
			if (getAutherRet == 0) {			
				this.taskThread.runAuth(requestObj);
				
			}else {
				TaskThread.orderError = true;
				this.taskThread.runOrder(requestObj);
			}
			break;
		// error response
		case 7:
			taskThread.sendErrorResult(requestObj, 1000);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

}
