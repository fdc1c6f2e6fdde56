/*
 * Opens the login screen through a non-automatic login call with a recording listener, then goes
 * through the ways the screen refuses or aborts. The close button only shows a cancel toast and
 * keeps the screen open. A name containing a space and non-Latin characters is rejected locally
 * and sends no request. A wrong password comes back from the server as an error to the listener
 * and as a toast. The back key ends with error code 101 delivered to the listener.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.common.exception.ZenException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class LoginRefusalTest {
	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void invalidAccountWrongPasswordCloseAndBack() throws Exception {
		GameHost host = GameHost.start(false);
		GameHost.server.addAccount("alice01", "pass01");
		// The Recorder collects ZenException errors, and its list is held by reference so that
		// later entries show up in the waitFor checks.
		GameHost.Recorder listener = new GameHost.Recorder();
		List<ZenException> errors = listener.errors;
		LannoRiaPlatform.getInstance().login(host.activity, false, listener);
		GameHost.waitFor(() -> GameHost.nextStartedActivity() != null);
		LoginActivity screen = GameHost.startNext(LoginActivity.class);
		EditText account = (EditText) screen.findViewById(R.id.et_login_account);
		EditText password = (EditText) screen.findViewById(R.id.et_login_password);

		screen.findViewById(R.id.btn_finish).performClick();
		GameHost.settle(100);
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// Snapshot taken so the test can show that the format refusal sends nothing to the server.
		int requests = GameHost.server.requests.size();
		account.setText("张三 01");
		password.setText("pass01");
		screen.findViewById(R.id.btn_login).performClick();
		GameHost.settle(300);
		assertEquals("账号或密码格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, GameHost.server.requests.size());

		account.setText("alice01");
		password.setText("wrong01");
		screen.findViewById(R.id.btn_login).performClick();
		assertTrue(GameHost.waitFor(() -> !errors.isEmpty()));
		assertEquals("密码错误", errors.get(0).getErrorMessage());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the last error is checked, because the earlier password error stays first in the
		// list.
		assertEquals(101, errors.get(errors.size() - 1).getErrorCode());
	}
}
