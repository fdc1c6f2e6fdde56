/*
 * Holds a URL and, optionally, a method string and JSON payload; a() returns the payload, b() the
 * URL, and c() the inherited field b.
 */
package com.umeng.fb.a;

import com.umeng.common.net.l;

import org.json.JSONObject;

public class c extends l{
	public String f;
	public String a;
	public JSONObject e;

	public c(String urlstr) {
		super(urlstr);
		f = urlstr;
	}
	public c(String method, JSONObject payload, String urlstr){
		super(urlstr);
		this.a = method;
		this.e = payload;
		f = urlstr;
	}

	@Override
	public JSONObject a() {
		return e;
	}

	@Override
	public String b() {
		return f;
	}

	@Override
	public String c() {
		return b;
	}

}
