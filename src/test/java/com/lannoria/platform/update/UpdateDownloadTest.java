/*
 * Follows an offered update from the server's announcement through the download service to the
 * install intent, then repeats the check with automatic download on. The JNI update call makes the
 * platform show the announcement dialog. Confirming it queues a started service intent, which
 * GameHost.runStartedService executes. That run must write the fake APK under
 * StorageUtils.FILE_ROOT and raise an install view intent. The second round sets the shadow
 * network to connected Wi-Fi and turns on autoDownload, so a new service start is expected without
 * a new dialog.
 */
package com.lannoria.platform.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class UpdateDownloadTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	@Test
	public void offerDownloadsAndInstalls() throws Exception {
		GameHost.start(true);
		GameHost.server.newestVersion = "1.1.0";
		GameHost.server.announce = "新增比赛场";
		// A 20000-byte body whose last byte is non-zero, so the byte-for-byte comparison below
		// fails if the tail is lost.
		GameHost.server.apk = new byte[20000];
		GameHost.server.apk[19999] = 7;
		LannoRiaPlatformJNI.update(NetworkConfig.UPDATE_SERVER, 0);
		assertTrue(GameHost.waitFor(() -> GameHost.dialog() != null));
		assertEquals("新增比赛场", GameHost.dialogText(R.id.message));
		GameHost.dialog().findViewById(R.id.button1).performClick();

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals("com.lannoria.download.service.IDownloadService", service.getAction());
		assertEquals(6, service.getIntExtra("type", 0));
		// The expected URL swaps the /update path for /apk/ and appends a file name ending in the
		// offered version 1.1.0.
		String url = NetworkConfig.UPDATE_SERVER.replace("/update", "/apk/") + "Dthddz365_LannoRia_365you_1.1.0.apk";
		assertEquals(url, service.getStringExtra("url"));
		GameHost.runStartedService();

		assertTrue(GameHost.waitFor(() -> GameHost.nextStartedActivity() != null));
		Intent install = GameHost.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(StorageUtils.FILE_ROOT, "Dthddz365_LannoRia_365you_1.1.0.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(GameHost.server.apk, Files.readAllBytes(apk.toPath()));
		// At least one broadcast of type 0 with progress below 100 must have been sent, which
		// shows that progress was reported before the download finished.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> i.getIntExtra("type", -1) == 0 && i.getLongExtra("process_progress", 0) < 100));
		// The 20000 bytes show as 19KB, which matches integer division by 1024 (20000 / 1024 =
		// 19).
		assertEquals("19KB/19KB", GameHost.dialogText(R.id.progress_text));
		assertEquals(100, ((ProgressBar) GameHost.dialog().findViewById(R.id.progress_update)).getProgress());
		assertEquals(View.VISIBLE, GameHost.dialog().findViewById(R.id.button1).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi is set before the second check; with autoDownload set to 1, the test
		// expects the download to start without a confirmation click.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		GameHost.server.newestVersion = "1.2.0";
		GameHost.server.autoDownload = 1;
		android.app.Dialog offer = GameHost.dialog();
		LannoRiaPlatformJNI.update(NetworkConfig.UPDATE_SERVER, 0);
		assertTrue(GameHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("url").endsWith("_1.2.0.apk"));
		// The dialog from the first round must still be the current one, so the automatic path
		// opened no new dialog.
		assertEquals(offer, GameHost.dialog());
	}
}
