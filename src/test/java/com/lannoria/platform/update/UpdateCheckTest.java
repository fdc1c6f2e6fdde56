/*
 * Drives two update checks against the test server that GameHost starts, and checks what the user
 * sees each time. The first call, with tips on, must toast that the version is already the newest
 * and send the game, version and channel in its query. The second raises the server's newest and
 * forced versions, so the platform must open a dialog, which here reports that there is no SD
 * card.
 */
package com.lannoria.platform.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatform;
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
public class UpdateCheckTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void noneWithTipsAndForcedWithoutSdCard() throws Exception {
		// The false flag goes with the missing-SD-card message expected below; the download test
		// passes true and completes its download.
		GameHost.start(false);
		LannoRiaPlatform.getInstance().checkUpdate(NetworkConfig.UPDATE_SERVER, true);
		assertTrue(GameHost.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(GameHost.server.requests.toString().contains("/update?{GameID=30008, nowVer=1.0.0, channelId=lannoria365"));

		GameHost.server.newestVersion = "2.0.0";
		// Both are set to 2.0.0, so the reported nowVer of 1.0.0 falls below the forced threshold.
		GameHost.server.forcedBelow = "2.0.0";
		LannoRiaPlatform.getInstance().checkUpdate(NetworkConfig.UPDATE_SERVER);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() != null));
		assertEquals("没有SD卡，无法更新", GameHost.dialogText(R.id.message));
	}
}
