/*
 * Seeds two saved accounts, with bob002 as the most recent login, then drives the account picker
 * on the login screen. The fields must open filled with the recent account. The dropdown popup
 * must list both accounts and fill the fields when one is picked. Its delete icon must drop an
 * account and its stored password, and the clear button must empty both fields. A manual login
 * must then reach the server, finish the screen and record the account as recent.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class LoginScreenTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void savedAccountsPickDeleteClearAndLogin() throws Exception {
		GameHost.start(false);
		GameHost.server.addAccount("alice01", "pass01");
		// Only alice01 exists on the server; bob002 is saved locally and is never used for a
		// login.
		LoginHelper.saveAccounts("alice01", "pass01");
		LoginHelper.saveAccounts("bob002", "pass02");
		AccountHelper.saveRecentLogin("bob002", "pass02", false);

		LoginActivity screen = GameHost.openLoginScreen();
		EditText account = (EditText) screen.findViewById(R.id.et_login_account);
		EditText password = (EditText) screen.findViewById(R.id.et_login_password);
		assertEquals("bob002", account.getText().toString());
		assertEquals("pass02", password.getText().toString());

		screen.findViewById(R.id.btn_dropdown).performClick();
		// The popup is found as the latest one the shadow application recorded, not through the
		// screen's views.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_popup);
		assertEquals(2, list.getAdapter().getCount());
		// bob002, saved second, is at position 0 and alice01 at position 1, as the later delete of
		// row 0, which leaves only alice01, confirms.
		View alice = list.getAdapter().getView(1, null, list);
		list.performItemClick(alice, 1, 1);
		assertEquals("alice01", account.getText().toString());
		assertEquals("pass01", password.getText().toString());

		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
		assertEquals(Arrays.asList("alice01"), LoginHelper.loadAccounts());
		// Deleting an account also clears the password stored under its account-name key.
		assertEquals("", PreferencesUtils.getInstance().getString("bob002", ""));
		assertEquals(1, list.getAdapter().getCount());

		screen.findViewById(R.id.btn_clear).performClick();
		assertEquals("", account.getText().toString());
		assertEquals("", password.getText().toString());

		account.setText("alice01");
		password.setText("pass01");
		screen.findViewById(R.id.btn_login).performClick();
		assertTrue(GameHost.waitFor(() -> GameShadow.last("onLoginBack(1") != null));
		assertTrue(GameShadow.last("onLoginBack(1").contains("\"username\":\"alice01\""));
		// A successful login finishes the screen and records a POST to the login endpoint.
		assertTrue(screen.isFinishing());
		assertTrue(GameHost.server.urls.contains("POST /user/login"));
		assertEquals("alice01", PreferencesUtils.getInstance().getString("recent_account", ""));
	}
}
