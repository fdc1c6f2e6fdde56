/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.text.TextUtils;

import mm.sms.purchasesdk.util.SdkConfig;

public class InitChecker {

	/** CHECK_OK when the app's id and key are set */
	public static int check(Context context) {
		if (context == null || TextUtils.isEmpty(SdkConfig.getAppId()) || TextUtils.isEmpty(SdkConfig.getAppKey())) {
			return PurchaseCode.APP_INFO_INVALID;
		}
		return PurchaseCode.CHECK_OK;
	}
}
