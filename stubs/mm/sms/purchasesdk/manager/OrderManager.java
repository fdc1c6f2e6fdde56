/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.manager;

import android.os.Message;

import java.util.HashMap;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.RequestInfo;
import mm.sms.purchasesdk.sms.SmsSender;
import mm.sms.purchasesdk.util.SdkConfig;

public class OrderManager {
	private static boolean paid;
	private static int tradeCount;

	/** for tests only: makes the billing service answer paid */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** sends the order SMS and answers the reply message with the billing result */
	public static void order(AuthManager authManager, Message reply) {
		RequestInfo info = (RequestInfo) reply.obj;
		new SmsSender().sendOrder(authManager.appId + "#" + info.payCode + "#" + info.userData);
		if (paid) {
			info.result = new HashMap<String, String>();
			info.result.put("Paycode", info.payCode);
			info.result.put("TradeID", SdkConfig.getTimestamp() + (++tradeCount));
			reply.arg1 = PurchaseCode.ORDER_OK;
		} else {
			reply.arg1 = PurchaseCode.UNPAID;
		}
		reply.sendToTarget();
	}
}
