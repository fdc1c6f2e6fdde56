/*
 * Renames the logged-in account through the edit-account dialog on the login screen. The new name
 * must come back in a new onLoginBack and replace the name on the server's first account. It must
 * also take first place in the saved list, with the old name gone. The old password must carry
 * over to a preference key under the new name, and the old key must be emptied.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class RenameAccountTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void newNameReplacesOldAndLogsIn() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		LoginActivity screen = GameHost.openLoginScreen();
		// The rename action must be visible for an account logged in by name; it is hidden after a
		// phone binding.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_edit_account).getVisibility());
		screen.findViewById(R.id.tv_edit_account).performClick();
		((EditText) GameHost.dialog().findViewById(R.id.et_365you)).setText("alice99");
		// Clearing the recorded calls drops the onLoginBack from the first login, so the match
		// below comes from the rename.
		GameShadow.received.clear();
		GameHost.dialog().findViewById(R.id.button1).performClick();
		assertTrue(GameHost.waitFor(() -> GameShadow.last("onLoginBack(1") != null));
		assertTrue(GameShadow.last("onLoginBack(1").contains("\"username\":\"alice99\""));
		assertEquals("alice99", GameHost.server.accounts.values().iterator().next().username);
		assertEquals("alice99", LoginHelper.loadAccounts().get(0));
		assertFalse(LoginHelper.loadAccounts().contains("alice01"));
		assertEquals("", PreferencesUtils.getInstance().getString("alice01", ""));
		assertEquals("pass01", PreferencesUtils.getInstance().getString("alice99", ""));
	}
}
