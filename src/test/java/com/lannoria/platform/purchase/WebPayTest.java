/*
 * Follows the web pay dialog from start to finish. It checks the URL built from the buy info,
 * hand-off to the listener on onPaySucceed and back-key history handling. Bridge calls are ignored
 * once the page has left PAY_WEB_SERVER. An onPaySDK call from the pay page leads to an SMS that
 * carries its payCode and data.
 */
package com.lannoria.platform.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebView;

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
		// For the default web pay type, the URL starts with PAY_WEB_SERVER and "?userId=" and
		// carries propId, pnum and the price as a decimal: price 2 becomes "money=2.0".
		assertTrue(url, url.startsWith(NetworkConfig.PAY_WEB_SERVER + "?userId="));
		assertTrue(url, url.contains("&propId=1&pnum=1&money=2.0&"));
		// Opening the pay page also reports event 101 to the game, as recorded by GameShadow.
		assertTrue(GameShadow.last("onEvent(101") != null);
		android.app.Dialog webDialog = GameHost.dialog();
		GameHost.bridge("onPaySucceed", "paid");
		assertTrue(GameHost.waitFor(() -> listener.completed.contains("paid")));
		// A successful bridge call both completes the listener with "paid" and closes the web
		// dialog.
		assertFalse(webDialog.isShowing());

		// Setting webPayType 999 on the server makes the next pay call load a URL of the form
		// "?pid=1&..." instead of the userId form.
		GameHost.server.webPayType = 999;
		LannoRiaPlatform.getInstance().pay(host.activity, info, listener);
		assertTrue(GameHost.waitFor(() -> GameHost.webView() != null
				&& shadowOf(GameHost.webView()).getLastLoadedUrl().startsWith(NetworkConfig.PAY_WEB_SERVER + "?pid=1&")));
		ZenWebDialog dialog = (ZenWebDialog) GameHost.dialog();
		WebView web = GameHost.webView();
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// With two entries in history, the back key can step back inside the page. That is why
		// exactly one goBack is expected and the dialog stays open.
		shadowOf(web).pushEntryToHistory(NetworkConfig.PAY_WEB_SERVER + "?step=2");
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GameHost.settle(100);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(dialog.isShowing());
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// After the page-load callbacks have run, the view moves to an outside host. A bridge call
		// from there must leave the dialog open and must not record "forged".
		web.loadUrl("http://other.example/pay");
		GameHost.settle(100);
		GameHost.bridge(web, "onPaySucceed", "forged");
		GameHost.settle(100);
		assertTrue(dialog.isShowing());
		assertFalse(listener.completed.contains("forged"));
		web.loadUrl(NetworkConfig.PAY_WEB_SERVER + "?pid=1");
		GameHost.settle(100);
		// Type 33 with a payCode, notifyUrl and data makes the platform send an SMS whose text
		// contains "#" + payCode + "#" + data.
		GameHost.bridge(web, "onPaySDK", 33, "{\"payCode\":\"30000888800101\",\"notifyUrl\":\"http://127.0.0.1:18080/wap/mmpay/callback\",\"data\":\"77\"}");
		assertTrue(GameHost.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
				&& shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("#30000888800101#77")));
		// "paid" already counts as one entry, so a total of 1 means neither the rejected call nor
		// the SMS payment has reported to the listener.
		assertEquals(1, listener.completed.size() + listener.errors.size());
	}
}
