/*
 * Checks that when the server has no ad for entry 16, neither checkAdEntry nor
 * requestAdMobileEntry runs its callback, and the user is told through a toast.
 */
package com.lannoria.platform.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class AdRefusedTest {
	/**
	 * Records which callbacks ran. An empty list at the end proves both were skipped.
	 */
	final List<String> ran = new ArrayList<String>();

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void noAdAnswerRunsNothing() throws Exception {
		GameHost.start(false);
		AdHelper.checkAdEntry(16, "x", () -> ran.add("available"));
		AdHelper.requestAdMobileEntry(16, () -> ran.add("bonus"));
		// The test waits until exactly two requests carrying id=16 have reached the server, one
		// per call, and then settles 300 ms so that a late callback would still show up in ran.
		assertTrue(GameHost.waitFor(() -> GameHost.server.requests.stream().filter(r -> r.contains("id=16")).count() == 2));
		GameHost.settle(300);
		assertEquals("[]", ran.toString());
		assertEquals("no ad for entry 16", ShadowToast.getTextOfLatestToast());
	}
}
