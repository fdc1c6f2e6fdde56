/*
 * Background worker for the purchase flow: the thread is started, a reply handler is set, and
 * requests are posted through getWorkHandler, whose RequestHandler calls runInit, runAuth or
 * runOrder here. Each step answers with a message on the reply handler, what 0 for init and what 2
 * for auth or order, with a status code in arg1 and the request in obj. The auth manager and the
 * order-error flag are static, so every instance shares them.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.sms.purchasesdk.auth.AuthHelper;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.manager.AuthManager;
import mm.sms.purchasesdk.manager.OrderManager;
import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.SmsSender;
import mm.sms.purchasesdk.state.ProcessState;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

public class TaskThread extends HandlerThread {
	private static AuthManager authManager;
	static boolean orderError = false;
	/**
	 * Must be set before any request is handled, because every result path calls obtainMessage on
	 * it.
	 */
	Handler replyHandler;

	public static AuthManager getAuthManager() {
		return authManager;
	}

	public TaskThread(String name) {
		super(name);
	}

	void runInit(RequestInfo requestObj) {
		LogUtil.debug("TaskThread", "init() called");

		ProcessState.stage = 1;
		ProcessState.update();

		Context context = SdkConfig.getContext();
		SdkConfig.setRetCode(-1);

		// Any result other than 1000 ends init at once, with that code sent back in arg1.
		int i = InitChecker.check(context);

		if (i != 1000) {
			sendErrorResult(requestObj, i);
			return;
		}

		SmsSender smsSender = new SmsSender();
		i = smsSender.checkActive();

		LogUtil.debug("TaskThread", "checkActive() retcode = " + i);
		Message localMessage = this.replyHandler.obtainMessage();
		localMessage.what = 0;
		localMessage.obj = requestObj;
		// For 1104 the reply is not sent here but handed to SMSReceiver and SmsSender along with
		// an SMS built from device identifiers; any other code goes straight back in arg1.
		if (i == 1104) {
			LogUtil.debug("TaskThread", "init() called 3");
			SMSReceiver.setReplyMessage(localMessage);
			
			String imei = SdkConfig.getImei();
			String testda = IdentifyApp.base64encode(imei.getBytes());
			// long encodings lose their last character
			if (testda.length() > 20) {
				testda = testda.substring(0, testda.length() - 1);
			}
			
			String imsi = SdkConfig.getImsi();
			String testda1 = IdentifyApp.base64encode(imsi.getBytes());
			if (testda1.length() > 20) {
				testda1 = testda1.substring(0, testda1.length() - 1);
			}
			
			System.out.println("time ="+	 SdkConfig.getCurrentTime() );
			String sendContent = IdentifyApp.SMSContent(SdkConfig.getCurrentTime(), SdkConfig.getMsisdn(), SdkConfig.getAppCode(),testda, testda1, SdkConfig.getAppKey(),SdkConfig.androidSdk,SdkConfig.deviceModel,SdkConfig.getImei(),SdkConfig.getImsi());
			LogUtil.debug("TaskThread", "send message: " + sendContent);

			smsSender.send(sendContent, localMessage);
			
			LogUtil.debug("TaskThread", "init() called 1");
		} else {
			localMessage.arg1 = i;
			localMessage.sendToTarget();
		}

	}

	/**
	 * Failures are reported as a what 0 reply, shaped like an init result with retCode in arg1.
	 */
	final void sendErrorResult(RequestInfo requestObj, int retCode) {
		Message localMessage = this.replyHandler.obtainMessage();
		localMessage.what = 0;
		localMessage.arg1 = retCode;
		localMessage.obj = requestObj;
		localMessage.sendToTarget();
	}

	public static boolean isOrderError() {

		return orderError;
	}

	final void runAuth(RequestInfo requestObj) {
		LogUtil.debug("TaskThread", " enter auth  ");
		// Created on the first auth and kept; runOrder passes the same static instance to
		// OrderManager.
		if (authManager == null) {
			authManager = new AuthManager();
		}
		ProcessState.stage = 2;
		ProcessState.update();

		// Both branches send the same what 2 reply; success first sets status 1202, failure keeps
		// the status checkAuth left.
		if (AuthHelper.checkAuth(authManager)) {
			PurchaseCode.setStatusCode(1202);
			Message localMessage = this.replyHandler.obtainMessage();
			localMessage.what = 2;
			localMessage.arg1 = PurchaseCode.getStatusCode();
			localMessage.obj = requestObj;
			localMessage.sendToTarget();
		} else {
			LogUtil.error("TaskThread", "AuthManager checkAuth ret = null.code=" + PurchaseCode.getStatusCode());
	
			Message localMessage = this.replyHandler.obtainMessage();
			localMessage.what = 2;
			localMessage.arg1 = PurchaseCode.getStatusCode();
			localMessage.obj = requestObj;
			localMessage.sendToTarget();
		}
	}

	final void runOrder(RequestInfo requestObj) {
		LogUtil.debug("TaskThread", " enter order  ");

		SdkConfig.setBillingEnabled(Boolean.valueOf(false));

		Message localMessage = this.replyHandler.obtainMessage();
		localMessage.what = 2;
		localMessage.arg1 = PurchaseCode.getStatusCode();
		localMessage.obj = requestObj;

		// The reply is built but not sent here; OrderManager receives it together with the auth
		// manager.
		OrderManager.order(authManager, localMessage);
	}

	Handler workHandler;

	/**
	 * 获取工作线程handler。使用此handler发消息能够让工作线程执行消息。
	 */
	public Handler getWorkHandler() {
		// Lazy creation through init needs the thread already started, since the handler is bound
		// to getLooper().
		if (workHandler == null) {
			init();
		}
		return workHandler;
	}

	/**
	 * 设置应答handler。由于工作线程中发送完消息后会发消息给主线程，因此需要指定主线程handler，消息才会在主线程中处理。
	 */
	public void setReplyHandler(Handler handler) {
		this.replyHandler = handler;
	}

	public void init() {
		// getLooper returns null when the thread is not alive and waits until the looper exists
		// otherwise, so start must precede this.
		workHandler = new RequestHandler(this, getLooper());
	}
}
