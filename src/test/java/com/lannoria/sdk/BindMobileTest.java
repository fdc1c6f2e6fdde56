/*
 * Binds a phone number through an outgoing SMS that the test server's gateway answers. Clicking
 * bind and confirming sends a text to SmsGateway.NUMBER. The test then replays that text as if it
 * came from GameHost.PHONE_NUMBER. The platform must then take the number as both mobile and
 * account, update the server and preferences, fill the login field and hide the bind and rename
 * actions.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.backend.SmsGateway;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class BindMobileTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void gatewayConfirmsTheSendersNumber() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		// The sent-message log is cleared only after the SDK reports init finished, so the next
		// text seen is the one sent for binding.
		assertTrue(GameHost.waitFor(() -> com.lannoria.mmsms.ThirdPartySdk.getInstance().onInitFinish));
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();// the MM SDK's activation text, sent at start
		LoginActivity screen = GameHost.openLoginScreen();
		screen.findViewById(R.id.tv_bind_mobile).performClick();
		GameHost.dialog().findViewById(R.id.button1).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertTrue(GameHost.waitFor(() -> sms.getLastSentTextMessageParams() != null));
		assertEquals(SmsGateway.NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());
		// Feeds the gateway the exact text the app sent, as if the phone had delivered it, so the
		// server can tie the number to the account.
		GameHost.server.gateway.smsReceived(GameHost.PHONE_NUMBER, sms.getLastSentTextMessageParams().getText());

		assertTrue(GameHost.waitFor(() -> GameHost.PHONE_NUMBER.equals(ZenUserInfo.getInstance().mobile)));
		// The mobile field may change before the rest of the state, so a short settle comes before
		// the remaining fields are read.
		GameHost.settle(200);
		assertEquals(GameHost.PHONE_NUMBER, ZenUserInfo.getInstance().account);
		assertEquals(GameHost.PHONE_NUMBER, GameHost.server.find("alice01").mobile);
		// The password stays pass01 but is now also stored under the phone-number key, so the
		// number works as a login name.
		assertEquals("pass01", PreferencesUtils.getInstance().getString(GameHost.PHONE_NUMBER, ""));
		assertEquals(GameHost.PHONE_NUMBER, PreferencesUtils.getInstance().getString("recent_account", ""));
		assertEquals("手机" + GameHost.PHONE_NUMBER + "已绑定账号alice01", GameHost.dialogText(R.id.message));
		assertEquals(GameHost.PHONE_NUMBER, ((EditText) screen.findViewById(R.id.et_login_account)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_bind_mobile).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_edit_account).getVisibility());
	}
}
