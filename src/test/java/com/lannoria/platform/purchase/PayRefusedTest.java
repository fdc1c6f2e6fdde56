/*
 * Checks three outcomes of LannoRiaPlatform.pay for goods id 9. With the default pay type it opens
 * the web pay dialog and reports no error. With payType 33 the server refuses it, and the listener
 * gets error 302 with a goods-not-found message. With the backend stopped, a dialog shows a
 * network-unavailable message.
 */
package com.lannoria.platform.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.R;
import com.lannoria.platform.common.dialog.ZenWebDialog;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenBuyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class PayRefusedTest {
	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void refusedOrderIsError302AndNoServerAsksToRetry() throws Exception {
		GameHost host = GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		GameHost.Recorder listener = new GameHost.Recorder();
		// errors is the Recorder's own list, so this alias shows failures reported to the listener
		// as they arrive.
		List<ZenException> errors = listener.errors;
		ZenBuyInfo unknown = new ZenBuyInfo("{\"goodsid\":9,\"goodscount\":1,\"price\":2}");
		LannoRiaPlatform.getInstance().pay(host.activity, unknown, listener);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() instanceof ZenWebDialog));
		// Even for unknown goods, the web route reports no error at this point. Only the SMS route
		// asks the server and fails.
		assertTrue(errors.isEmpty());

		// The payType change is made on the static AppConfig and stays in force for the third pay
		// call below.
		AppConfig.payType = 33;
		LannoRiaPlatform.getInstance().pay(host.activity, unknown, listener);
		assertTrue(GameHost.waitFor(() -> !errors.isEmpty()));
		assertEquals(302, errors.get(0).getErrorCode());
		assertEquals("商品不存在", errors.get(0).getErrorMessage());

		// Stopping GameHost removes the server in the middle of the test, so the next pay cannot
		// reach it. tearDown later calls stop again.
		GameHost.stop();
		LannoRiaPlatform.getInstance().pay(host.activity, unknown, listener);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog().findViewById(R.id.message) != null
				&& "网络不可用，请检查网络设置".equals(GameHost.dialogText(R.id.message))));
	}
}
