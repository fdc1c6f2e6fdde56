package com.lannoria.mmsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.LannoRiaPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class OfflineMissingPropertiesTest {
	@Test
	public void missingPropertiesStopTheInit() throws Exception {
		GameHost.start(false);
		assertTrue(GameHost.waitFor(() -> ThirdPartySdk.getInstance().onInitFinish));
		// System assets lack the app's files, so the offline init finds no pay points.
		LannoRiaPlatform.mApplicationContext = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		OfflineInitTest.goOffline();
		GameHost.settle(1000);
		assertEquals("MM弱联网计费点为空", ShadowToast.getTextOfLatestToast());
		// A failed init leaves onInitFinish false.
		assertFalse(ThirdPartySdk.getInstance().onInitFinish);
	}
}
