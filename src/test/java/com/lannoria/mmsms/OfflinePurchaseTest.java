package com.lannoria.mmsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatformJNI;

import mm.sms.purchasesdk.util.SdkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class OfflinePurchaseTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void unpaidOrderReachesTheGameAsFailure() throws Exception {
		GameHost.start(false);
		OfflineInitTest.goOffline();
		assertTrue(GameHost.waitFor(() -> ThirdPartySdk.getInstance().onInitFinish));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Clearing here keeps a text sent during init from counting below.
		sms.clearLastSentTextMessageParams();

		// With no operator, pay stops at the no-SIM toast before asking the game for a sign.
		GameHost.setSimOperator("");
		LannoRiaPlatformJNI.pay("{\"goodsid\":1,\"goodscount\":1,\"price\":2}");
		GameHost.settle(300);
		assertEquals("没有sim卡，请装上sim卡", ShadowToast.getTextOfLatestToast());
		assertNull(GameShadow.last("onEvent(101"));

		GameHost.setSimOperator("46000");
		// For goodsid 5, no text is sent and the game gets no answer.
		LannoRiaPlatformJNI.pay("{\"goodsid\":5,\"goodscount\":1,\"price\":2}");
		GameHost.settle(500);
		assertNull(sms.getLastSentTextMessageParams());
		assertNull(GameShadow.last("onPayBack"));

		// goodsid 1 asks the game for a sign and sends a text. With no payment, the game gets
		// result 0.
		LannoRiaPlatformJNI.pay("{\"goodsid\":1,\"goodscount\":1,\"price\":2}");
		assertTrue(GameHost.waitFor(() -> GameShadow.last("onPayBack") != null));
		assertEquals("onPayBack(0, 订购结果：订购未完成，未扣费)", GameShadow.last("onPayBack"));
		assertTrue(GameShadow.last("onEvent(101") != null);
		assertEquals(SdkConfig.getSdkAppId(), sms.getLastSentTextMessageParams().getDestinationAddress());
		// The text begins with the app id, '#', the pay code and '#'.
		assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("300008888001#30000888800101#"));
	}
}
