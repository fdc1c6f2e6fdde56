/*
 * Checks that BaseHelper falls back when the device data it reads is missing. The province lookup
 * answers -1 once the SIM subscriber id is removed, and the meta-data read answers null once the
 * application's meta-data bundle is removed.
 */
package com.lannoria.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class DeviceInfoTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void noSimAndNoMetaDataGiveNoValue() throws Exception {
		GameHost.start(false);
		Application app = RuntimeEnvironment.getApplication();
		// With the subscriber id that GameHost provides, this list yields 34. Clearing the id on
		// the next line changes the same call to -1.
		assertEquals(34, BaseHelper.getProvinceCode("46000,46002"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(null);
		assertEquals(-1, BaseHelper.getProvinceCode("46000,46002"));

		assertEquals("lannoria365", BaseHelper.getMetaValue("LANNORIA_CHANNEL"));
		// The meta-data is nulled on the package manager's mutable package info, so the next
		// getMetaValue call finds no bundle at all.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		assertNull(BaseHelper.getMetaValue("LANNORIA_CHANNEL"));
	}
}
