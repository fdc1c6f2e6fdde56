package com.lannoria.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import com.lannoria.download.error.DownloadException;
import com.lannoria.download.error.FileAlreadyExistException;
import com.lannoria.download.error.NoMemoryException;
import com.lannoria.download.utils.ConfigUtils;
import com.lannoria.download.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务：把url下载到StorageUtils.FILE_ROOT，广播进度(type 0)和完成(type 1)
 */
public class DownloadService extends Service {
	public static final String ACTION = "com.lannoria.download.service";
	static final String TAG = "DownloadService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only intents with type 6 and a url start a download; all others are ignored.
		// START_NOT_STICKY means the service is not restarted if it is killed.
		if (intent != null && intent.getIntExtra("type", -1) == 6) {
			final String url = intent.getStringExtra("url");
			if (url != null) {
				// The download runs on its own thread because onStartCommand runs on the main
				// thread, where network access is not allowed.
				new Thread() {
					@Override
					public void run() {
						try {
							download(url);
						} catch (DownloadException e) {
							Log.e(TAG, url + " : " + e.getMessage());
						} catch (IOException e) {
							Log.e(TAG, url + " : " + e);
						}
					}
				}.start();
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Fails before any request if the file exists, and before any write if the disk lacks space. A
	 * type 1 broadcast is sent only when the whole body has been read.
	 */
	void download(String url) throws DownloadException, IOException {
		File dir = new File(StorageUtils.FILE_ROOT);
		dir.mkdirs();
		// The name is the url's last path segment: ".../apk/a_1.1.0.apk" gives "a_1.1.0.apk". A
		// url ending in '/' gives the directory itself, which exists.
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		if (file.exists()) {
			throw new FileAlreadyExistException(file.getAbsolutePath() + " already exists");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The length is -1 when it is unknown; the space check then passes and the percent stays
		// 0.
		long total = conn.getContentLength();
		if (new StatFs(dir.getAbsolutePath()).getAvailableBytes() < total) {
			conn.disconnect();
			throw new NoMemoryException("not enough space for " + total + " bytes");
		}
		// While the download runs, the file name maps to its url. The finally block removes the
		// entry on success and on failure.
		ConfigUtils.getPreferences(this).edit().putString(file.getName(), url).commit();
		File temp = new File(dir, file.getName() + ".tmp");
		// The body goes to a .tmp file, so the final name appears only after a full read. The
		// finally delete removes a partial file.
		try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(temp)) {
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				done += len;
				Intent progress = new Intent(ACTION);
				progress.putExtra("type", 0);
				progress.putExtra("url", url);
				// For example, done 20000 and total 30000 give "19KB/29KB" and progress 66.
				progress.putExtra("process_detail", done / 1024 + "KB/" + total / 1024 + "KB");
				progress.putExtra("process_progress", total > 0 ? done * 100 / total : 0);
				sendBroadcast(progress);
			}
			out.close();
			in.close();
			temp.renameTo(file);
		} finally {
			temp.delete();
			conn.disconnect();
			ConfigUtils.getPreferences(this).edit().remove(file.getName()).commit();
		}
		Intent complete = new Intent(ACTION);
		complete.putExtra("type", 1);
		complete.putExtra("url", url);
		sendBroadcast(complete);
	}
}
