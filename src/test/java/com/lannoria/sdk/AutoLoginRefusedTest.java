/*
 * Saves a recent login for an account that the test server never created, then asks for automatic
 * login through the JNI entry point. The refusal must fall back to opening LoginActivity, and no
 * onLoginBack call may have reached the game side.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatformJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class AutoLoginRefusedTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void refusedAutoLoginOpensLoginScreen() throws Exception {
		GameHost.start(false);
		AccountHelper.saveRecentLogin("nobody1", "secret1", false);
		LannoRiaPlatformJNI.login(true);
		assertTrue(GameHost.waitFor(() -> GameHost.nextStartedActivity() != null));
		assertEquals(LoginActivity.class.getName(), GameHost.nextStartedActivity().getComponent().getClassName());
		assertEquals(null, GameShadow.last("onLoginBack"));
	}
}
