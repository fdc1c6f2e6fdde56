/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap result);
}
