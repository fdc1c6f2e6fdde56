/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.util;

import android.util.Log;

public class LogUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void log(int level, String tag, String msg) {
		Log.println(level == 0 ? Log.DEBUG : level, tag, msg);
	}
}
