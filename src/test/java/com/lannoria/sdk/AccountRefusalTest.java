/*
 * Checks three refusals from the login screen's dialogs, after logging in as one account while
 * another name is already taken on the server. A too-short new name is rejected locally with a
 * format toast and sends no request. A name that already exists is refused by the server and
 * leaves the original account in place. A short number in the forgot-password dialog gets a
 * phone-format toast, and that dialog stays open.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class AccountRefusalTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void badNameTakenNameAndBadNumberAreRefused() throws Exception {
		GameHost.start(false);
		GameHost.server.addAccount("bob0002", "pass02");
		GameHost.loginAs("alice01", "pass01");
		LoginActivity screen = GameHost.openLoginScreen();

		screen.findViewById(R.id.tv_edit_account).performClick();
		// Request-count snapshot; finding the same count afterwards shows that the short name
		// never reached the server.
		int requests = GameHost.server.requests.size();
		((EditText) GameHost.dialog().findViewById(R.id.et_365you)).setText("ab");
		GameHost.dialog().findViewById(R.id.button1).performClick();
		GameHost.settle(200);
		assertEquals("账号或密码格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(GameHost.dialog().isShowing());
		assertEquals(requests, GameHost.server.requests.size());

		((EditText) GameHost.dialog().findViewById(R.id.et_365you)).setText("bob0002");
		GameHost.dialog().findViewById(R.id.button1).performClick();
		assertTrue(GameHost.waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast())));
		// The failed rename must leave the original account on the server.
		assertTrue(GameHost.server.find("alice01") != null);

		screen.findViewById(R.id.tv_forget_password).performClick();
		((EditText) GameHost.dialog().findViewById(R.id.et_365you)).setText("1380013");
		// Seven digits, which the asserted toast shows is refused as a phone number.
		GameHost.dialog().findViewById(R.id.button1).performClick();
		GameHost.settle(200);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(GameHost.dialog().isShowing());
	}
}
