package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class RegisterRefusalTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	private RegisterActivity submit(LoginActivity screen, String account, String password) throws Exception {
		screen.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = GameHost.startNext(RegisterActivity.class);
		((EditText) register.findViewById(R.id.et_register_account)).setText(account);
		((EditText) register.findViewById(R.id.et_register_password)).setText(password);
		register.findViewById(R.id.btn_submit).performClick();
		return register;
	}

	@Test
	public void takenNameAndAccountLimitAreRefused() throws Exception {
		GameHost.start(false);
		GameHost.server.addAccount("carol03", "other3");
		LoginActivity screen = GameHost.openLoginScreen();
		RegisterActivity register = submit(screen, "carol03", "pass03");
		assertTrue(GameHost.waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());

		LoginHelper.saveAccounts("dave004", "pass04");
		LoginActivity full = GameHost.openLoginScreen();
		AppConfig.accountLimit = 1;
		full.findViewById(R.id.btn_register).performClick();
		GameHost.settle(100);
		assertEquals("本机注册的账号已达上限", ShadowToast.getTextOfLatestToast());
	}
}
