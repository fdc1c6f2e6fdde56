/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.sms;

import android.os.Message;
import android.telephony.SmsManager;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.util.SdkConfig;

public class SmsSender {
	private static boolean active;

	/** NEED_ACTIVATION until the activation SMS is sent, then INIT_OK */
	public int checkActive() {
		return active ? PurchaseCode.INIT_OK : PurchaseCode.NEED_ACTIVATION;
	}

	/** sends the activation SMS; SMSReceiver answers the reply message once it is sent */
	public void send(String content, Message reply) {
		sendOrder(content);
		active = true;
		SMSReceiver.onSent(PurchaseCode.INIT_OK);
	}

	public void sendOrder(String content) {
		SmsManager.getDefault().sendTextMessage(SdkConfig.getSdkAppId(), null, content, null, null);
	}
}
