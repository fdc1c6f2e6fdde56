/*
 * Shows that a first automatic login with nothing saved creates a guest account, and that a later
 * login reuses it. The onLoginBack payload recorded by GameShadow is parsed as JSON to read the
 * new account. The account's name and password must then be in preferences and the saved-account
 * list, and the floating menu must exist. After logout and clearing the recorded calls, a second
 * login must return the same userId without creating a second server account, and every login
 * request must have been a POST.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class AutoLoginTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void firstRunMakesGuestAndNextLoginReusesIt() throws Exception {
		GameHost.start(false);
		LannoRiaPlatformJNI.login(true);
		assertTrue(GameHost.waitFor(() -> GameShadow.last("onLoginBack(1") != null));
		String back = GameShadow.last("onLoginBack(1");
		// The recorded call has the form onLoginBack(1, {...}); removing the prefix and the
		// closing parenthesis leaves the JSON object.
		JSONObject user = new JSONObject(back.substring("onLoginBack(1, ".length(), back.length() - 1));
		String account = user.getString("username");
		assertEquals("860000000000001", user.getString("imei"));
		assertEquals("lannoria365", user.getString("channelid"));
		assertEquals(account + "，欢迎回来", ShadowToast.getTextOfLatestToast());
		PreferencesUtils prefs = PreferencesUtils.getInstance();
		assertEquals(account, prefs.getString("recent_account", ""));
		// The password is stored under a preference key equal to the account name.
		assertEquals(user.getString("password"), prefs.getString(account, ""));
		assertEquals(account, LoginHelper.loadAccounts().get(0));
		assertNotNull(MenuHelper.getInstance().mFloatingView);

		LannoRiaPlatformJNI.logout(true);
		// Clearing the record ensures that the next match comes from the second login, not the
		// first.
		GameShadow.received.clear();
		LannoRiaPlatformJNI.login(true);
		assertTrue(GameHost.waitFor(() -> GameShadow.last("onLoginBack(1") != null));
		assertTrue(GameShadow.last("onLoginBack(1").contains("\"userId\":\"" + user.getString("userId") + "\""));
		assertEquals(1, GameHost.server.accounts.size());
		assertTrue(GameHost.server.urls.stream().filter(u -> u.contains("/user/login")).allMatch("POST /user/login"::equals));
	}
}
