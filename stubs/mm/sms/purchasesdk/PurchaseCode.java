/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk;

public class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int CHECK_OK = 1000;
	public static final int ORDER_OK = 1001;
	public static final int APP_INFO_INVALID = 1101;
	public static final int NEED_ACTIVATION = 1104;
	public static final int NOT_INIT = 1108;
	public static final int UNPAID = 1201;
	public static final int AUTH_OK = 1202;

	private static int statusCode = -1;

	public static void setStatusCode(int code) {
		statusCode = code;
	}

	public static int getStatusCode() {
		return statusCode;
	}
}
