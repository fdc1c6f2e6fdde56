/*
 * Changes the password from the login screen and checks that the new value reaches the password
 * field, the preference stored under the account name and the server. On the server side, the test
 * registers a throwaway account with the same password and compares the stored hashes. After
 * GameHost.stop the same change is tried again, and its alert dialog must appear and then close by
 * itself.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class ChangePasswordTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void newPasswordGoesToFieldStoreAndServer() throws Exception {
		GameHost.start(false);
		GameHost.loginAs("alice01", "pass01");
		LoginActivity screen = GameHost.openLoginScreen();
		screen.findViewById(R.id.btn_edit_password).performClick();
		((EditText) GameHost.dialog().findViewById(R.id.et_365you)).setText("newpw77");
		GameHost.dialog().findViewById(R.id.button1).performClick();
		EditText password = (EditText) screen.findViewById(R.id.et_login_password);
		assertTrue(GameHost.waitFor(() -> "newpw77".equals(password.getText().toString())));
		assertEquals("newpw77", PreferencesUtils.getInstance().getString("alice01", ""));
		// Equal hashes for the same password let the test check the change without knowing how the
		// server hashes it.
		String before = GameHost.server.find("alice01").pwdHash;
		GameHost.server.addAccount("check01", "newpw77");
		assertEquals(GameHost.server.find("check01").pwdHash, before);
		assertTrue(GameHost.server.urls.contains("POST /user/account"));

		// The screen is still used after stop, so the rest of the test checks the dialog's
		// behaviour while the host is stopped.
		GameHost.stop();
		screen.findViewById(R.id.btn_edit_password).performClick();
		((EditText) GameHost.dialog().findViewById(R.id.et_365you)).setText("newpw88");
		GameHost.dialog().findViewById(R.id.button1).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(GameHost.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
	}
}
