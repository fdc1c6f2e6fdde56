/*
 * Resets a forgotten password by phone. The forgot-password dialog sends an SMS, and the test
 * replays it to the server's gateway from the bound number. The login screen must then hold the
 * number and a new six-character password, which must also be stored under the number key and as
 * the recent password and match the server's hash. With the gateway stopped, a second attempt must
 * end in a network toast with the alert dialog closed.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.EditText;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class ResetPasswordTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void newSixDigitPasswordIsSavedForTheNumber() throws Exception {
		GameHost.start(false);
		// addAccount returns the server record, so the number is bound directly without the bind
		// flow.
		GameHost.server.addAccount("alice01", "pass01").mobile = GameHost.PHONE_NUMBER;
		assertTrue(GameHost.waitFor(() -> com.lannoria.mmsms.ThirdPartySdk.getInstance().onInitFinish));
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();// the MM SDK's activation text, sent at start
		LoginActivity screen = GameHost.openLoginScreen();
		screen.findViewById(R.id.tv_forget_password).performClick();
		((EditText) GameHost.dialog().findViewById(R.id.et_365you)).setText(GameHost.PHONE_NUMBER);
		GameHost.dialog().findViewById(R.id.button1).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertTrue(GameHost.waitFor(() -> sms.getLastSentTextMessageParams() != null));
		GameHost.server.gateway.smsReceived(GameHost.PHONE_NUMBER, sms.getLastSentTextMessageParams().getText());

		EditText password = (EditText) screen.findViewById(R.id.et_login_password);
		// The new password is made outside the test, so it waits for six characters and then reads
		// whatever value arrived.
		assertTrue(GameHost.waitFor(() -> password.getText().length() == 6));
		String newPassword = password.getText().toString();
		assertEquals(GameHost.PHONE_NUMBER, ((EditText) screen.findViewById(R.id.et_login_account)).getText().toString());
		assertEquals(newPassword, PreferencesUtils.getInstance().getString(GameHost.PHONE_NUMBER, ""));
		assertEquals(newPassword, PreferencesUtils.getInstance().getString("recent_password", ""));
		// A throwaway account with the same password must hash the same way, which checks the
		// server's copy without reading the password.
		assertEquals(GameHost.server.addAccount("check01", newPassword).pwdHash, GameHost.server.find("alice01").pwdHash);
		assertTrue(GameHost.server.urls.contains("POST /user/sms"));

		// With the gateway stopped and the sent log cleared, the second request cannot complete,
		// and the network-failure toast is expected.
		GameHost.server.gateway.stop();
		sms.clearLastSentTextMessageParams();
		screen.findViewById(R.id.tv_forget_password).performClick();
		((EditText) GameHost.dialog().findViewById(R.id.et_365you)).setText(GameHost.PHONE_NUMBER);
		GameHost.dialog().findViewById(R.id.button1).performClick();
		assertTrue(GameHost.waitFor(() -> "网络不给力啊，请您连接后再重试！".equals(ShadowToast.getTextOfLatestToast())));
		// The alert dialog must be closed after the failure, not left open.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
