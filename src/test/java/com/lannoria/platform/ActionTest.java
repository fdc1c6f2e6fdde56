/*
 * Drives the platform's numbered action entry point, LannoRiaPlatformJNI.action, on a Robolectric
 * device with the GameHost backend running. Each call is checked either by the string it answers
 * or by the mark it leaves on a shadowed Android service: network, vibrator, started activities
 * and server requests. GameHost keeps static state that the test classes share, which is why every
 * class stops it after each test.
 */
package com.lannoria.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class ActionTest {

	@After
	public void tearDown() {
		// Stopping here keeps one test's server, login and dialogs from leaking into the next test
		// run in the same process.
		GameHost.stop();
	}

	@Test
	public void actionsAnswerAndAct() throws Exception {
		GameHost.start(true);
		Context app = RuntimeEnvironment.getApplication();
		// The active network must be set to a connected Wi-Fi before action 13 is called, because
		// its expected answer "connected" depends on this shadowed network info.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("connected", LannoRiaPlatformJNI.action(13, ""));
		assertEquals("1", LannoRiaPlatformJNI.action(22, ""));
		assertEquals("robolectric", LannoRiaPlatformJNI.action(100, ""));
		assertEquals("1.0.0", LannoRiaPlatformJNI.action(9, ""));
		assertEquals("860000000000001", LannoRiaPlatformJNI.action(10, ""));
		// This is the same channel value that DeviceInfoTest reads from the LANNORIA_CHANNEL
		// meta-data.
		assertEquals("lannoria365", LannoRiaPlatformJNI.action(11, ""));
		// Action 7 is compared exactly with ShadowSystem.currentTimeMillis, so it must answer the
		// current time in milliseconds as decimal text, and the test relies on the clock not
		// moving between the two reads.
		assertEquals(ShadowSystem.currentTimeMillis(), Long.parseLong(LannoRiaPlatformJNI.action(7, "")));
		// Only a clock-like shape is required: any text holding digits, a colon and two digits,
		// such as "12:05", passes.
		assertTrue(LannoRiaPlatformJNI.action(8, "").matches(".*\\d+:\\d\\d.*"));
		assertEquals("0", LannoRiaPlatformJNI.action(18, ""));
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// The answer is width, "x", height, so a 480 by 800 display gives "480x800".
		assertEquals(dm.widthPixels + "x" + dm.heightPixels, LannoRiaPlatformJNI.action(21, ""));
		assertEquals("android35", LannoRiaPlatformJNI.action(20, ""));
		assertEquals("0", LannoRiaPlatformJNI.action(25, ""));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/365youGame/com.lannoria.dthddz.p365you/games/30008/assets", LannoRiaPlatformJNI.action(26, ""));
		// Before any login, action 27 answers the empty string. After loginAs it answers JSON that
		// carries the user name.
		assertEquals("", LannoRiaPlatformJNI.action(27, ""));
		GameHost.loginAs("alice01", "pass01");
		assertTrue(LannoRiaPlatformJNI.action(27, "").contains("\"username\":\"alice01\""));

		// Action 12 answers nothing and opens the URL through an ACTION_VIEW intent, which the
		// shadow application records as the next started activity.
		assertEquals("", LannoRiaPlatformJNI.action(12, "http://127.0.0.1:18080/news"));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18080/news", browser.getDataString());
		LannoRiaPlatformJNI.action(3, "");
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		LannoRiaPlatformJNI.action(14, "http://127.0.0.1:18080/update");
		// Action 14 works asynchronously, so the test polls with waitFor until the server has
		// logged a request whose path starts with "/update?".
		assertTrue(GameHost.waitFor(() -> GameHost.server.requests.stream().anyMatch(r -> r.startsWith("/update?"))));
		assertEquals("", LannoRiaPlatformJNI.action(23, "open_shop"));
		// The value field is itself a JSON array held as an escaped string inside the outer JSON.
		// Only the empty answer is checked.
		assertEquals("", LannoRiaPlatformJNI.action(33, "{\"type\":1,\"key\":\"buy\",\"value\":\"[{\\\"key\\\":\\\"id\\\",\\\"value\\\":\\\"1\\\"}]\"}"));
	}
}
