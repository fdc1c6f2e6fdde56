/*
 * Keeps request parameters as two parallel lists in insertion order, repeated keys included, and
 * builds the unencoded string used for signing.
 */
package com.lannoria.platform.common.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数，按加入的顺序保存
 */
public class NetworkParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		// Null values become "", so readers always get a string back for a value; keys are stored
		// as given.
		values.add(value == null ? "" : value);
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	public void add(String key, long value) {
		add(key, String.valueOf(value));
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}

	/**
	 * 签名串：已加入的参数，key=value以&相连
	 */
	public String buildSign() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			// Nothing is encoded here: add("a","1") then add("b","x y") gives "a=1&b=x y".
			sb.append(keys.get(i)).append('=').append(values.get(i));
		}
		return sb.toString();
	}

	/**
	 * 带密钥的签名串
	 */
	public String buildSign(String key) {
		// The key is appended with no separator, e.g. "a=1&b=2" plus "k" gives "a=1&b=2k"; with no
		// parameters the result is just the key.
		return buildSign() + key;
	}
}
