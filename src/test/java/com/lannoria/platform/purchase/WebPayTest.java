package com.lannoria.platform.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.common.dialog.ZenWebDialog;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.data.ZenBuyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class WebPayTest {
	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void webPagePaysAndHandsOn() throws Exception {
		GameHost host = GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		GameHost.setSimOperator("46001");
		GameHost.Recorder listener = new GameHost.Recorder();
		ZenBuyInfo info = new ZenBuyInfo("{\"goodsid\":1,\"goodscount\":1,\"price\":2,\"goodtype\":0,\"coin\":20000}");
		LannoRiaPlatform.getInstance().pay(host.activity, info, listener);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() instanceof ZenWebDialog));
		String url = shadowOf(GameHost.webView()).getLastLoadedUrl();
		assertTrue(url, url.startsWith(NetworkConfig.PAY_WEB_SERVER + "?userId="));
		assertTrue(url, url.contains("&propId=1&pnum=1&money=2.0&"));
		assertTrue(GameShadow.last("onEvent(101") != null);
		GameHost.bridge("onPaySucceed", "paid");
		assertTrue(GameHost.waitFor(() -> listener.completed.contains("paid")));

		GameHost.server.webPayType = 999;
		LannoRiaPlatform.getInstance().pay(host.activity, info, listener);
		assertTrue(GameHost.waitFor(() -> GameHost.webView() != null
				&& shadowOf(GameHost.webView()).getLastLoadedUrl().startsWith(NetworkConfig.PAY_WEB_SERVER + "?pid=1&")));
		GameHost.bridge("onPaySDK", 33, "{\"payCode\":\"30000888800101\",\"notifyUrl\":\"http://127.0.0.1:18080/wap/mmpay/callback\",\"data\":\"77\"}");
		assertTrue(GameHost.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
				&& shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("#30000888800101#77")));
		assertEquals(1, listener.completed.size() + listener.errors.size());
	}
}
