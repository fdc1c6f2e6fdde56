/*
 * Checks the fallback after a failed web payment. With paySupport "1", a failed report from the
 * pay page makes the platform place a new payType 33 order and then show the SMS pay confirmation
 * for the same 2 yuan.
 */
package com.lannoria.platform.purchase;

import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.R;
import com.lannoria.platform.common.dialog.ZenWebDialog;
import com.lannoria.platform.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class PayRetryTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void failedWebPayRetriesOnTheCarriersType() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		// paySupport is a static comma-separated setting. Here it holds only "1". SmsBindPayTest
		// uses "1,16".
		AppConfig.paySupport = "1";
		LannoRiaPlatformJNI.pay("{\"goodsid\":1,\"goodscount\":1,\"price\":2,\"goodtype\":0,\"coin\":20000}");
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() instanceof ZenWebDialog));
		// Calls the pay page's script bridge as the page would, reporting failure with the text
		// "cancelled".
		GameHost.bridge("onPayFailed", "cancelled");
		assertTrue(GameHost.waitFor(() -> GameHost.server.requests.toString().contains("/pay/order?{gameid=30008, payType=33,")));
		assertTrue(GameHost.waitFor(() -> GameHost.dialog().findViewById(R.id.message) != null
				&& GameHost.dialogText(R.id.message).startsWith("您将通过发短信方式支付2元话费")));
	}
}
