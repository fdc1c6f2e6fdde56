/*
 * Turns ordered request parameters into a URL query string, encoding every key and value as UTF-8.
 */
package com.lannoria.platform.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetworkHelper {

	/**
	 * 参数编码为url查询串
	 */
	public static String encodeUrl(NetworkParameters params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < params.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				// URLEncoder turns a space into '+' and '&' into %26, e.g. key "a b", value "x&y"
				// gives "a+b=x%26y".
				sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(params.getValue(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
