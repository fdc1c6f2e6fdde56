/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.sms;

import android.os.Message;

public class SMSReceiver {
	private static Message replyMessage;

	public static void setReplyMessage(Message message) {
		replyMessage = message;
	}

	/** the SMS went out: answer the waiting reply message */
	static void onSent(int code) {
		if (replyMessage != null) {
			replyMessage.arg1 = code;
			replyMessage.sendToTarget();
			replyMessage = null;
		}
	}
}
