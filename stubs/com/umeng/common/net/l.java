/*
 * Stand-in for the Umeng SDK's request base class com.umeng.common.net.l (not served by any registry):
 * a request to a url, field b holding that url; subclasses give the body, the url and the base url.
 */
package com.umeng.common.net;

import org.json.JSONObject;

public abstract class l {
	protected String b;

	public l(String url) {
		b = url;
	}

	public abstract JSONObject a();

	public abstract String b();

	public abstract String c();
}
