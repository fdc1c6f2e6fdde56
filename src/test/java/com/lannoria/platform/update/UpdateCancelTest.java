/*
 * Checks cancelling at three points of the update offer. Cancelling the offer itself shows a
 * cancelled toast. Cancelling after the download has started moves it to the background. When the
 * server marks versions below 1.1.0 as forced, cancelling asks whether to quit, and confirming
 * finishes the activity.
 */
package com.lannoria.platform.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.R;
import com.lannoria.platform.config.NetworkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class UpdateCancelTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	/**
	 * Remembers the current dialog and waits for a different one, so each call proves that a fresh
	 * offer opened even when an earlier dialog is still around.
	 */
	private void offer() throws Exception {
		android.app.Dialog before = GameHost.dialog();
		LannoRiaPlatformJNI.update(NetworkConfig.UPDATE_SERVER, 0);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() != before));
	}

	@Test
	public void cancelTellsAndForcedCancelExits() throws Exception {
		GameHost host = GameHost.start(true);
		GameHost.server.newestVersion = "1.1.0";
		offer();
		GameHost.dialog().findViewById(R.id.btn_finish).performClick();
		GameHost.settle(100);
		assertEquals("已取消更新", ShadowToast.getTextOfLatestToast());

		offer();
		// button1 starts the download, so the cancel click that follows gives the
		// background-download toast rather than the cancelled one.
		GameHost.dialog().findViewById(R.id.button1).performClick();
		GameHost.dialog().findViewById(R.id.btn_finish).performClick();
		GameHost.settle(100);
		assertEquals("转入后台下载", ShadowToast.getTextOfLatestToast());

		// forcedBelow is read on the next update check, so only the third offer treats cancelling
		// as leaving the game.
		GameHost.server.forcedBelow = "1.1.0";
		offer();
		GameHost.dialog().findViewById(R.id.btn_finish).performClick();
		assertEquals("不更新将无法继续游戏，确定退出？", GameHost.dialogText(R.id.message));
		// In the quit question, button2 confirms leaving, and the activity then finishes.
		GameHost.dialog().findViewById(R.id.button2).performClick();
		assertTrue(host.activity.isFinishing());
	}
}
