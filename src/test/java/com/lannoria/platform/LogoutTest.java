/*
 * Checks login caching across a logout. A second login while a user is logged in sends no new
 * /user/login request. After logout, both the action 27 user JSON and ZenUserInfo's userId are
 * empty, and the next login goes to the server again and reports back to the game.
 */
package com.lannoria.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.data.ZenUserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class LogoutTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void logoutClearsUserAndNextLoginAsksServer() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		// Counts the login requests made so far, so that the later checks can assert "no new
		// request" and then "exactly one more".
		int logins = (int) GameHost.server.requests.stream().filter(r -> r.startsWith("/user/login")).count();
		LannoRiaPlatformJNI.login(true);
		// The 300 ms settle gives any late request time to arrive, so the unchanged count means
		// the repeated login used the stored user.
		GameHost.settle(300);
		assertEquals(logins, GameHost.server.requests.stream().filter(r -> r.startsWith("/user/login")).count());

		LannoRiaPlatformJNI.logout(true);
		GameHost.settle(100);
		assertEquals("", LannoRiaPlatformJNI.action(27, ""));
		assertNull(ZenUserInfo.getInstance().userId);
		// Clearing the received calls means last("onLoginBack(1") can only match the callback from
		// the login below, not the one left over from loginAs.
		GameShadow.received.clear();
		LannoRiaPlatformJNI.login(true);
		assertTrue(GameHost.waitFor(() -> GameShadow.last("onLoginBack(1") != null));
		assertEquals(logins + 1, GameHost.server.requests.stream().filter(r -> r.startsWith("/user/login")).count());
		assertTrue(LannoRiaPlatformJNI.action(27, "").contains("\"username\":\"alice01\""));
	}
}
