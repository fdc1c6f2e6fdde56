/*
 * Checks action 24, fast buy. It first shows a plain confirmation with totals for the whole count,
 * and confirming leads on to the web pay dialog. When the server's popType is 1, the same action
 * shows a different dialog that fills the tv_fee and tv_bouns fields.
 */
package com.lannoria.platform.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.R;
import com.lannoria.platform.common.dialog.ZenWebDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class ResumePayTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void fastBuyShowsPayDialogFirst() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		GameHost.setSimOperator("46001");
		// With goodscount 2, both totals are multiplied: 2 × 20000 coin gives "40,000" with a
		// grouping comma, and 2 × price 2 gives 4 yuan.
		String coins = "{\"goodsid\":1,\"goodscount\":2,\"price\":2,\"goodtype\":0,\"coin\":20000}";
		LannoRiaPlatformJNI.action(24, coins);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() != null && GameHost.dialog().findViewById(R.id.message) != null));
		assertTrue(GameHost.dialogText(R.id.message).startsWith("购买后可获得 40,000金币，资费为4元"));
		GameHost.dialog().findViewById(R.id.button1).performClick();
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() instanceof ZenWebDialog));

		// popType is read by the server on the next request, so only the second action 24 call
		// sees the other dialog form.
		GameHost.server.popType = 1;
		LannoRiaPlatformJNI.action(24, coins);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog().findViewById(R.id.tv_fee) != null));
		assertEquals("(价格：4元)", GameHost.dialogText(R.id.tv_fee));
		// The second dialog shows the same totals as the first, computed from the same JSON.
		assertEquals("40,000金币", GameHost.dialogText(R.id.tv_bouns));
	}
}
