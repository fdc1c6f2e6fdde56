/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.fingerprint;

import android.text.TextUtils;
import android.util.Base64;

public class IdentifyApp {

	public static String base64encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** the activation SMS: its fields joined by # */
	public static String SMSContent(String time, String msisdn, String appCode, String imeiCode, String imsiCode,
			String appKey, String sdk, String model, String imei, String imsi) {
		return TextUtils.join("#", new String[] { time, msisdn, appCode, imeiCode, imsiCode, sdk, model });
	}

	/** a transaction id from its base-36 parts; the key is not part of it */
	public static String generateTransactionID(String prefix, String msisdn, String appCode, String merchantId,
			String imei, String imsi, String appKey) {
		return prefix + msisdn + appCode + merchantId + imei + imsi;
	}
}
