package com.lannoria.basic;

import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class InitFailureTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void startWithoutBackendShowsTheError() throws Exception {
		GameHost.start(false);
		// With the server stopped, the second MainActivity's init finds its connection refused.
		GameHost.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		// String.valueOf covers a null toast text before any toast appears.
		assertTrue(GameHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException")));
	}
}
