/*
 * Checks two refusals of registration. A name already on the server is refused with a toast, and
 * the register screen stays open. Once the saved-account count reaches AppConfig.accountLimit, the
 * register button is refused outright. Input goes through RegisterTest.submit.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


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
public class RegisterRefusalTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void takenNameAndAccountLimitAreRefused() throws Exception {
		GameHost.start(false);
		GameHost.server.addAccount("carol03", "other3");
		LoginActivity screen = GameHost.openLoginScreen();
		RegisterActivity register = RegisterTest.submit(screen, "carol03", "pass03");
		assertTrue(GameHost.waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());

		LoginHelper.saveAccounts("dave004", "pass04");
		LoginActivity full = GameHost.openLoginScreen();
		// The limit is set after this screen opened, so the check must happen when the button is
		// clicked; with one saved account and a limit of 1 the limit is already reached.
		AppConfig.accountLimit = 1;
		full.findViewById(R.id.btn_register).performClick();
		GameHost.settle(100);
		assertEquals("本机注册的账号已达上限", ShadowToast.getTextOfLatestToast());
	}
}
