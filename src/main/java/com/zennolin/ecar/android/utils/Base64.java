/*
 * Encodes bytes as a single Base64 line; NO_WRAP leaves out the line breaks.
 */
package com.zennolin.ecar.android.utils;

/**
 * Base64 for image data URIs.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
