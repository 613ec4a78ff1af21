/*
 * Null-tolerant readers for org.json attributes, each returning the caller's default (null for
 * objects and arrays) when the owner object is null. Otherwise they delegate to the matching opt
 * method, which also falls back when the key is missing or its value cannot be converted; any
 * exception is printed and the default kept.
 */
package com.rendalin.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	public static int getIntAttribute(String name, JSONObject json, int defaul) {
		int out = defaul;
		if (json != null) {
			try {
				// optInt coerces convertible values, so a stored "7" string or 7.9 double both
				// yield 7.
				out = json.optInt(name, defaul);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return out;
	}

	public static String getStringAttribute(String name, JSONObject json,
			String defaul) {
		String out = defaul;
		if (json != null) {
			try {
				out = json.optString(name, defaul);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return out;
	}

	public static Boolean getBooleanAttribute(String name, JSONObject json,
			Boolean defaul) {
		Boolean out = defaul;
		if (json != null) {
			try {
				out = json.optBoolean(name, defaul);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	
	
	public static JSONObject getJSONObjectAttribute(String name,
			JSONObject jowner) {
		JSONObject out = null;
		if (jowner == null) {
			return null;
		}
		try {
			out = jowner.optJSONObject(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	public static JSONArray getJSONArrayAttribute(String name, JSONObject json) {
		JSONArray out = null;
		if (json == null) {
			return null;
		}
		try {
			out = json.optJSONArray(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;

	}
}
