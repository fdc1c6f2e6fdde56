/*
 * Covers actions whose effect is posted to the UI instead of returned: a toast, a browser intent,
 * a web dialog, the clipboard, a service dialog, messages to the game's Handler and
 * press-back-twice exit. Each call is followed by settle(100) because the work lands on the main
 * looper, and the checks read Robolectric shadows only after it has run.
 */
package com.lannoria.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.common.dialog.ZenWebDialog;
import com.lannoria.platform.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class MessageTest {
	/**
	 * Collects msg.what of every message delivered to the Handler registered through setAppConfig,
	 * in arrival order.
	 */
	final List<Integer> gameMessages = new ArrayList<Integer>();

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void otherNumbersBecomePlatformMessages() throws Exception {
		GameHost host = GameHost.start(false);
		Context app = RuntimeEnvironment.getApplication();
		LannoRiaPlatformJNI.action(4, "你好");
		GameHost.settle(100);
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		LannoRiaPlatformJNI.action(16, "http://127.0.0.1:18080/bbs");
		GameHost.settle(100);
		assertEquals("http://127.0.0.1:18080/bbs", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		LannoRiaPlatformJNI.action(2, "http://127.0.0.1:18080/notice");
		GameHost.settle(100);
		assertTrue(GameHost.dialog() instanceof ZenWebDialog);
		assertEquals("http://127.0.0.1:18080/notice", shadowOf(GameHost.webView()).getLastLoadedUrl());

		LannoRiaPlatformJNI.action(1, "copied text");
		GameHost.settle(100);
		assertEquals("copied text", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// payType is a static AppConfig field. It is set to 32 only around action 17 and put back
		// to 1 afterwards, so the value does not carry into the later steps.
		AppConfig.payType = 32;
		LannoRiaPlatformJNI.action(17, "");
		GameHost.settle(100);
		assertEquals("蓝诺瑞游戏客服电话：400-012-3456", GameHost.dialogText(R.id.message));
		AppConfig.payType = 1;

		// Registers a main-looper Handler as the game side, so messages the platform sends to the
		// game end up in gameMessages.
		LannoRiaPlatform.getInstance().setAppConfig(host.activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				gameMessages.add(msg.what);
			}
		});
		LannoRiaPlatformJNI.action(30, "1");
		LannoRiaPlatformJNI.action(30, "0");
		LannoRiaPlatformJNI.action(32, "");
		GameHost.settle(100);
		GameHost.dialog().findViewById(R.id.button1).performClick();
		GameHost.settle(100);
		// The expected order ties action 30 with "1" to 2, action 30 with "0" to 3, and the
		// confirm button of the dialog opened by action 32 to 1.
		assertEquals("[2, 3, 1]", gameMessages.toString());

		ShadowToast.reset();
		// Resetting toasts ensures the latest toast can only come from action 6, and the main
		// looper is idled two seconds first so that queued work runs before the presses.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		LannoRiaPlatformJNI.action(6, "0");
		GameHost.settle(100);
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		// A second action 6 with "1" closes the activity, unlike the first call with "0", which
		// only shows the press-again toast.
		LannoRiaPlatformJNI.action(6, "1");
		GameHost.settle(100);
		assertTrue(host.activity.isFinishing());
	}
}
