/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.state;

import mm.sms.purchasesdk.util.LogUtil;

public class ProcessState {
	/** 1 init, 2 auth */
	public static int stage;

	public static void update() {
		LogUtil.debug("ProcessState", "stage " + stage);
	}
}
