/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.auth;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.manager.AuthManager;
import mm.sms.purchasesdk.util.SdkConfig;

public class AuthHelper {

	/** an order is authorised once the SDK is initialised for the app it was authorised for */
	public static boolean checkAuth(AuthManager authManager) {
		if (!SdkConfig.isReady() || !authManager.appId.equals(SdkConfig.getAppId())) {
			PurchaseCode.setStatusCode(PurchaseCode.NOT_INIT);
			return false;
		}
		return true;
	}
}
