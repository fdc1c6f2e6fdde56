/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

/** one init or order request on its way through the TaskThread */
public class RequestInfo {
	final OnSMSPurchaseListener listener;
	public final String payCode;
	public final String userData;
	boolean ordered;
	/** the order's result: Paycode and TradeID when paid */
	public HashMap<String, String> result;

	RequestInfo(OnSMSPurchaseListener listener, String payCode, String userData) {
		this.listener = listener;
		this.payCode = payCode;
		this.userData = userData;
	}
}
