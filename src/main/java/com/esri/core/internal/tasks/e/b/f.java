package com.esri.core.internal.tasks.e.b;

import com.esri.core.internal.tasks.f_2;

import java.util.HashMap;
import java.util.Map;

public abstract class f extends f_2 {
	private static final long serialVersionUID = 1L;
	protected String b; // the service version
	protected Map<String, String> c; // a map of additional parameters
	protected String d; // the WMTS request name

	public f(String request) {
		b = "1.0.0";
		this.d = request;
	}

	/**
	 * Sets the service version to the specified version string.
	 */
	public void b(String version) {
		this.b = version;
	}

	public String c() {
		return b;
	}

	/**
	 * Sets the service parameters to the specified map.
	 */
	public void a(Map<String, String> params) {
		this.c = params;
	}

	public Map<String, String> d() {
		return this.c;
	}

	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> map = null;
		// Copying c keeps the puts below off the caller's map; a null c gives an empty map.
		if (c != null)
			map = new HashMap<String, String>(c);
		else
			map = new HashMap<String, String>();
		// Written after the copy, so these keys replace any same-named entries from c.
		map.put("Service", "WMTS");
		map.put("Request", d);
		// A null or empty version leaves Version out.
		if (b != null && b.length() > 0) {
			map.put("Version", b);
		}
		return map;
	}
}
