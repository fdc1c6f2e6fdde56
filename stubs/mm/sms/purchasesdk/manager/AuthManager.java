/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.manager;

import mm.sms.purchasesdk.util.SdkConfig;

/** the authorisation of the app in SdkConfig */
public class AuthManager {
	public final String appId = SdkConfig.getAppId();
}
