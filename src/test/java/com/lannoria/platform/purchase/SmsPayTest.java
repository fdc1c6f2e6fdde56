/*
 * Checks the SMS pay path for a non-coin item (goodtype 1). The tip dialog names the price and the
 * goodsdesc. Confirming sends a text to 1066330100 and changes the dialog message to a
 * pay-text-sent notice.
 */
package com.lannoria.platform.purchase;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class SmsPayTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void tipsThenCodeTextsToTheNumber() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		// goodtype 1 carries a goodsdesc instead of a coin amount, and that description must
		// appear in the tip text.
		LannoRiaPlatformJNI.pay("{\"goodsid\":2,\"goodscount\":1,\"price\":6,\"goodtype\":1,\"goodsdesc\":\"记牌器\"}");
		assertTrue(GameHost.waitFor(() -> GameHost.dialog().findViewById(R.id.message) != null
				&& GameHost.dialogText(R.id.message).startsWith("您将通过发短信方式支付6元话费")));
		assertTrue(GameHost.dialogText(R.id.message).contains("记牌器"));
		GameHost.dialog().findViewById(R.id.button1).performClick();

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The sent notice is awaited first because the SMS goes out asynchronously after the
		// click.
		assertTrue(GameHost.waitFor(() -> "支付短信已发送".equals(GameHost.dialogText(R.id.message))));
		assertEquals("1066330100", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The text begins with "LR", then the same 30008 that the requests send as gameId, then
		// "#".
		assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("LR30008#"));
	}
}
