package com.lannoria.mmsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaPlatformJNI;

import mm.sms.purchasesdk.manager.OrderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class OfflinePaidTest {

	@After
	public void tearDown() {
		GameHost.stop();
		// Cleared so later tests in the same JVM do not go through the proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void paidOrderReachesTheGameAndTheNotifyUrl() throws Exception {
		GameHost.start(false);
		// the notify url's host is reached through the backend stand-in, as a proxy on this machine
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "18080");
		OfflineInitTest.goOffline();
		assertTrue(GameHost.waitFor(() -> ThirdPartySdk.getInstance().onInitFinish));
		// Makes the purchase come back as paid.
		OrderManager.answerPaid(true);
		String json = "{\"goodsid\":2,\"goodscount\":1,\"price\":6}";
		LannoRiaPlatformJNI.pay(json);
		assertTrue(GameHost.waitFor(() -> GameShadow.last("onPayBack") != null));
		// On success the game gets result 1 and the same JSON it sent.
		assertEquals("onPayBack(1, " + json + ")", GameShadow.last("onPayBack"));

		assertTrue(GameHost.waitFor(() -> GameHost.server.requests.toString().contains("/wap/mmpay/callback")));
		// The first notify request is used; its text must carry all four fields in this order.
		String notify = GameHost.server.requests.stream().filter(r -> r.startsWith("/wap/mmpay/callback")).findFirst().get();
		Matcher m = Pattern.compile("paymentId=(\\d+), orderId=(\\w+), payCode=30000888800102, sign=(\\w+)").matcher(notify);
		assertTrue(notify, m.find());
		// The sign is md5 of the three fields joined by '&', with the game's answer to event 101
		// appended and no separator: "paymentId=5&orderId=ab&payCode=30000888800102game-pay-sign".
		String signed = "paymentId=" + m.group(1) + "&orderId=" + m.group(2) + "&payCode=30000888800102" + GameShadow.paySign;
		assertEquals(BaseHelper.md5(signed), m.group(3));
	}
}
