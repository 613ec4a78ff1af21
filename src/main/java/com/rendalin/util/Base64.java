/*
 * Thin wrapper over the platform encoder: standard alphabet with padding, and no line feeds.
 */
package com.rendalin.util;

/**
 * Base64 text of the photos and logos sent to the web service, on one line.
 */
public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
