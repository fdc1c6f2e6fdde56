/*
 * Checks binding a phone number before an SMS payment on SIM operator 46003 with paySupport
 * "1,16". Confirming first sends a text to SmsGateway.NUMBER and shows a timer dialog. Once the
 * gateway receives that text from PHONE_NUMBER, the account's mobile is stored and the pay text
 * goes to 1066160100.
 */
package com.lannoria.platform.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.backend.SmsGateway;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.R;
import com.lannoria.platform.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class SmsBindPayTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void bindsTheNumberThenOrdersAgain() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		// Waiting for the SDK's init to finish matters: clearing earlier could leave the SDK's
		// start-up text as the last sent message and break the checks below.
		assertTrue(GameHost.waitFor(() -> com.lannoria.mmsms.ThirdPartySdk.getInstance().onInitFinish));
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();// the MM SDK's activation text, sent at start
		GameHost.setSimOperator("46003");
		AppConfig.paySupport = "1,16";
		LannoRiaPlatformJNI.pay("{\"goodsid\":1,\"goodscount\":1,\"price\":2,\"goodtype\":0,\"coin\":20000}");
		assertTrue(GameHost.waitFor(() -> GameHost.dialog().findViewById(R.id.button1) != null));
		GameHost.dialog().findViewById(R.id.button1).performClick();

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertTrue(GameHost.waitFor(() -> sms.getLastSentTextMessageParams() != null));
		// This first text is the binding request, not the payment. Its destination is the gateway
		// number.
		assertEquals(SmsGateway.NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(GameHost.waitFor(() -> GameHost.dialog().findViewById(R.id.ys_tv_timer) != null));
		// Hands the exact text that was sent to the gateway as if it had arrived from
		// PHONE_NUMBER, which completes the binding on the server side.
		GameHost.server.gateway.smsReceived(GameHost.PHONE_NUMBER, sms.getLastSentTextMessageParams().getText());

		assertTrue(GameHost.waitFor(() -> "1066160100".equals(sms.getLastSentTextMessageParams().getDestinationAddress())));
		// The server's user record for alice01 now holds the number the text came from.
		assertEquals(GameHost.PHONE_NUMBER, GameHost.server.find("alice01").mobile);
		assertTrue(GameHost.waitFor(() -> "支付短信已发送".equals(GameHost.dialogText(R.id.message))));
	}
}
