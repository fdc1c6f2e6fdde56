package com.lannoria.platform.common.net;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.exception.ZenException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程中发起http请求，结果交给listener
 */
public class AsyncZenRunner {

	private static final int TIMEOUT = 15000;

	/**
	 * Returns at once. The listener is called on the background thread, or skipped if null.
	 * Non-200 answers reach onError as "HTTP <code>".
	 */
	public static void request(final String url, final NetworkParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = openUrl(url, params, httpMethod);
					if (listener != null) {
						listener.onComplete(response);
					}
				} catch (IOException e) {
					BaseHelper.log("AsyncZenRunner", url + " : " + e);
					if (listener != null) {
						listener.onError(new ZenException(e.toString()));
					}
				}
			}
		}.start();
	}

	static String openUrl(String url, NetworkParameters params, String httpMethod) throws IOException {
		String query = NetworkHelper.encodeUrl(params);
		// The comparison is case-sensitive. Only "POST" sends the query in the body.
		boolean post = "POST".equals(httpMethod);
		if (query.length() > 0 && !post) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(httpMethod);
		if (post) {// POST的参数放在请求体中，不出现在url里
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(query.getBytes("UTF-8"));
			os.close();
		}
		// getResponseCode sends the request. Any code but 200, including other 2xx codes, throws.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		InputStream is = conn.getInputStream();
		String response = BaseHelper.convertStreamToString(is);
		conn.disconnect();
		return response;
	}
}
