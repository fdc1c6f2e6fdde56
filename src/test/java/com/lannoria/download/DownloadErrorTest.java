package com.lannoria.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.download.service.DownloadService;
import com.lannoria.download.utils.StorageUtils;
import com.lannoria.platform.config.NetworkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class DownloadErrorTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	private void download(String name) throws Exception {
		// DownloadService does not check the action, only type 6 and the url.
		Intent intent = new Intent("com.lannoria.download.service.IDownloadService");
		intent.putExtra("type", 6);
		intent.putExtra("url", NetworkConfig.UPDATE_SERVER.replace("/update", "/apk/") + name);
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		GameHost.settle(1000);
	}

	@Test
	public void existingFileAndFullDiskStopTheDownload() throws Exception {
		GameHost.start(true);
		GameHost.server.newestVersion = "1.1.0";
		GameHost.server.apk = new byte[20000];
		File existing = new File(StorageUtils.FILE_ROOT, "a_1.1.0.apk");
		existing.getParentFile().mkdirs();
		Files.write(existing.toPath(), new byte[] { 1, 2, 3 });
		download(existing.getName());
		// The existing file keeps its 3 bytes: it is neither overwritten nor downloaded again.
		assertEquals(3, existing.length());

		// With 0 available blocks, the free space is below the 20000-byte length, so no file or
		// temp file is made.
		ShadowStatFs.registerStats(StorageUtils.FILE_ROOT, 100, 0, 0);
		download("b_1.1.0.apk");
		assertFalse(new File(StorageUtils.FILE_ROOT, "b_1.1.0.apk").exists());
		// Neither attempt reached the read loop, so no progress or completion broadcast exists.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> DownloadService.ACTION.equals(i.getAction())));
	}
}
