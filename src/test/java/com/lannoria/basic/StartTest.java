package com.lannoria.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.ViewGroup;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class StartTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void startInitialisesPlatformAndGame() throws Exception {
		final GameHost host = GameHost.start(false);
		// The device id comes from the TelephonyManager shadow set up in GameHost.start.
		assertEquals(30008, AppConfig.gameId);
		assertEquals("860000000000001", AppConfig.imei);
		assertEquals("1.0.0", AppConfig.versionName);
		ViewGroup content = (ViewGroup) host.activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(GameHost.waitFor(() -> com.lannoria.mmsms.ThirdPartySdk.getInstance().onInitFinish));
		// server.requests records request paths; the condition holds once init has asked for
		// "/ad/pay".
		assertTrue(GameHost.waitFor(() -> GameHost.server.requests.toString().contains("/ad/pay")));

		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock is held only while resumed: pause releases it and resume takes it again.
		assertTrue(wakeLock.isHeld());
		host.controller.pause();
		assertFalse(wakeLock.isHeld());
		host.controller.resume();
		assertTrue(wakeLock.isHeld());
		host.controller.pause().stop().destroy();
		// Idling the looper runs work posted during destroy before the kill is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
