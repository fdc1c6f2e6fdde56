package com.lannoria.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class BackKeyTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void secondBackWithinASecondFinishes() throws Exception {
		MainActivity activity = GameHost.start(false).activity;
		// Lets the delayed work from start run first, so it does not fire between the presses.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// A press 1.5 s after the first counts as a new first press and only shows the toast
		// again.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// The reset makes the next check see a new toast, not the earlier one.
		ShadowToast.reset();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// A press 0.5 s after the previous one finishes the activity.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}
}
