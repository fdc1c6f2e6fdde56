/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.sms.purchasesdk.util.SdkConfig;

public class SMSPurchase {
	private static SMSPurchase sInstance;
	private TaskThread taskThread;

	public static synchronized SMSPurchase getInstance() {
		if (sInstance == null) {
			sInstance = new SMSPurchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey) {
		SdkConfig.setAppInfo(appId, appKey);
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		SdkConfig.setContext(context.getApplicationContext());
		if (taskThread == null) {
			taskThread = new TaskThread("TaskThread");
			taskThread.start();
			taskThread.setReplyHandler(new ReplyHandler(Looper.getMainLooper()));
		}
		send(0, 0, new RequestInfo(listener, null, null));
	}

	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener, String userData) {
		send(2, 0, new RequestInfo(listener, payCode, userData));
	}

	public static String getReason(int code) {
		switch (code) {
		case PurchaseCode.ORDER_OK:
			return "订购成功";
		case PurchaseCode.APP_INFO_INVALID:
			return "应用信息不完整";
		case PurchaseCode.NOT_INIT:
			return "计费SDK未初始化";
		case PurchaseCode.UNPAID:
			return "订购未完成，未扣费";
		default:
			return "未知错误(" + code + ")";
		}
	}

	private void send(int what, int arg1, RequestInfo info) {
		Handler work = taskThread.getWorkHandler();
		work.sendMessage(work.obtainMessage(what, arg1, 0, info));
	}

	/** 工作线程的应答，在主线程中回调 listener */
	private class ReplyHandler extends Handler {
		ReplyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			RequestInfo info = (RequestInfo) msg.obj;
			if (msg.what == 0) {
				SdkConfig.setReady(msg.arg1 == PurchaseCode.INIT_OK);
				info.listener.onInitFinish(msg.arg1);
			} else if (msg.what == 2) {
				if (msg.arg1 == PurchaseCode.AUTH_OK && !info.ordered) {
					info.ordered = true;
					send(2, 1, info);
				} else {
					info.listener.onBillingFinish(msg.arg1, info.result);
				}
			}
		}
	}
}
