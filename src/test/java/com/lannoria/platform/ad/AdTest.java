/*
 * Follows the ad flows: action 31 answering a recommendation list, the bonus dialog sent to the
 * game and the per-entry availability check and request. Server requests are logged as the path,
 * "?" and the parameter map printed as "{key=value, ...}", and the requested helper matches
 * prefixes of that text.
 */
package com.lannoria.platform.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class AdTest {
	final List<String> ran = new ArrayList<String>();

	@After
	public void tearDown() {
		GameHost.stop();
	}

	/**
	 * True if any logged request starts with the prefix. Because the map is printed in order, a
	 * prefix can pin the first few parameters.
	 */
	private boolean requested(String prefix) {
		return GameHost.server.requests.stream().anyMatch(r -> r.startsWith(prefix));
	}

	@Test
	public void recommendedGameBonusDialogAndEntries() throws Exception {
		GameHost host = GameHost.start(false);
		// With ret 1 and one recArr entry, action 31 opens that entry's download URL and reports
		// /ad/pay for game 40001 plus an /ad/request for entry 15. userId is empty because no one
		// has logged in.
		LannoRiaPlatformJNI.action(31, "{\"ret\":1,\"recArr\":[{\"recgameid\":\"40001\",\"downloadurl\":\"http://127.0.0.1:18080/game/40001.apk\"}]}");
		assertEquals("http://127.0.0.1:18080/game/40001.apk",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(GameHost.waitFor(() -> requested("/ad/pay?{imei=860000000000001, gameId=40001,")));
		assertTrue(requested("/ad/request?{imei=860000000000001, gameId=30008, userId=, id=15,"));

		Handler game = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ran.add("game " + msg.what);
			}
		};
		AdHelper.showAdDialog(host.activity, game);
		// ask is kept so the test can later show that the second showAdDialog reuses this same
		// dialog instead of building a new one.
		Dialog ask = GameHost.dialog();
		assertEquals("下载推荐游戏可获得奖励", GameHost.dialogText(R.id.message));
		ask.findViewById(R.id.button2).performClick();
		GameHost.settle(100);
		AdHelper.showAdDialog(host.activity, game);
		assertSame(ask, GameHost.dialog());
		// After both showAdDialog calls and the button2 click, the game handler has received
		// exactly one message, with what 1.
		assertEquals("[game 1]", ran.toString());

		AdHelper.checkAdEntry(15, "x", () -> ran.add("available"));
		assertTrue(GameHost.waitFor(() -> ran.contains("available")));
		AdHelper.requestAdEntry(15, "shop");
		// The full request text fixes the parameter order (imei, gameId, userId, id, channel,
		// version, extra), with "shop" passed through as extra.
		assertTrue(GameHost.waitFor(() -> requested("/ad/request?{imei=860000000000001, gameId=30008, userId=, id=15, channel=lannoria365, version=1.0.0, extra=shop}")));
	}
}
