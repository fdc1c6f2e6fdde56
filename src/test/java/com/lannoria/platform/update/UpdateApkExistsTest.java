/*
 * Checks the update dialog when the server offers version 1.1.0 and an APK for that version
 * already exists in StorageUtils.FILE_ROOT. A finished file is offered for immediate install, and
 * the click starts an activity for its path. Once the preferences hold a download URL under the
 * file's name, the same file no longer counts as finished, and the dialog shows the server's
 * announcement instead.
 */
package com.lannoria.platform.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.download.utils.ConfigUtils;
import com.lannoria.download.utils.StorageUtils;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.R;
import com.lannoria.platform.config.NetworkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class UpdateApkExistsTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void downloadedApkInstallsAtOnceButOneUnderWayDoesNot() throws Exception {
		GameHost host = GameHost.start(true);
		GameHost.server.newestVersion = "1.1.0";
		GameHost.server.announce = "新增比赛场";
		// The file name carries the advertised version, and an empty file is enough for the
		// install offer.
		File apk = new File(StorageUtils.FILE_ROOT, "Dthddz365_LannoRia_365you_1.1.0.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();

		LannoRiaPlatformJNI.action(14, NetworkConfig.UPDATE_SERVER);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() != null));
		assertEquals("新版本已下载，立即安装", GameHost.dialogText(R.id.message));
		assertEquals("立即安装", GameHost.dialogText(R.id.button1));
		GameHost.dialog().findViewById(R.id.button1).performClick();
		assertEquals(apk.getAbsolutePath(), GameHost.nextStartedActivity().getData().getPath());
		GameHost.dialog().dismiss();

		// UPDATE_SERVER's "/update" is swapped for "/apk/" and the file name is appended, giving
		// the URL stored under that name.
		String url = NetworkConfig.UPDATE_SERVER.replace("/update", "/apk/") + apk.getName();
		// commit writes the entry at once, so it is already visible when action 14 runs on the
		// next line.
		ConfigUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString(apk.getName(), url).commit();
		LannoRiaPlatformJNI.action(14, NetworkConfig.UPDATE_SERVER);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog().isShowing()));
		assertEquals("新增比赛场", GameHost.dialogText(R.id.message));
	}
}
