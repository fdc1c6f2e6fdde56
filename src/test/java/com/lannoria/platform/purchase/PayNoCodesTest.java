/*
 * Checks an SMS-type order (payType 33) whose answer gives no codes to send. No text message goes
 * out, and a dialog appears instead. Pressing its confirm button places the same order a second
 * time.
 */
package com.lannoria.platform.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class PayNoCodesTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	/**
	 * Counts /pay/order requests for game 30008 with payType 33. Other pay types are not counted,
	 * so the figures show only this flow's orders.
	 */
	private long orders() {
		return GameHost.server.requests.stream().filter(r -> r.startsWith("/pay/order?{gameid=30008, payType=33,")).count();
	}

	@Test
	public void smsOrderWithoutCodesFailsAndIsOrderedAgain() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		// Clears the last-sent SMS record so the final assertNull proves nothing was texted during
		// this purchase.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		LannoRiaPlatformJNI.pay("{\"goodsid\":3,\"goodscount\":1,\"price\":100,\"goodtype\":0,\"coin\":1000000}");
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() != null && GameHost.dialog().findViewById(R.id.button1) != null));
		// When the dialog first shows, exactly one order has been sent. The click below must raise
		// the count to 2.
		assertEquals(1, orders());
		GameHost.dialog().findViewById(R.id.button1).performClick();
		assertTrue(GameHost.waitFor(() -> orders() == 2));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
