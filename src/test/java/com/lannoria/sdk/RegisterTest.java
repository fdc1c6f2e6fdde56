/*
 * Registers a new account through RegisterActivity and follows it back into a login. The submit
 * helper, also used by RegisterRefusalTest, opens the register screen from the login screen, fills
 * both fields and presses submit. When the register screen finishes with result code 2, the test
 * passes that result back to the login screen itself. The login screen must then log the new
 * account in and save it first in the account list, and a POST to the register endpoint must have
 * been made.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class RegisterTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	/**
	 * Returns the register screen without waiting, so each caller chooses which outcome to wait
	 * for.
	 */
	static RegisterActivity submit(LoginActivity screen, String account, String password) throws Exception {
		screen.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = GameHost.startNext(RegisterActivity.class);
		((EditText) register.findViewById(R.id.et_register_account)).setText(account);
		((EditText) register.findViewById(R.id.et_register_password)).setText(password);
		register.findViewById(R.id.btn_submit).performClick();
		return register;
	}

	@Test
	public void newAccountRegistersAndLogsIn() throws Exception {
		GameHost.start(false);
		LoginActivity screen = GameHost.openLoginScreen();
		RegisterActivity register = submit(screen, "carol03", "pass03");
		assertTrue(GameHost.waitFor(() -> register.isFinishing()));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(register).getResultCode());
		// Robolectric does not pass results between activities on its own, so receiveResult hands
		// the register screen's result to the login screen along with the original request intent.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 2,
				shadowOf(register).getResultIntent());
		assertTrue(GameHost.waitFor(() -> GameShadow.last("onLoginBack(1") != null));
		assertTrue(GameShadow.last("onLoginBack(1").contains("\"username\":\"carol03\""));
		assertEquals("carol03", LoginHelper.loadAccounts().get(0));
		assertTrue(GameHost.server.urls.contains("POST /user/register"));
	}
}
