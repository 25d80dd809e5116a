/*
 * The key text is 16 characters, so its UTF-8 bytes give AES-128. The same value always gives the
 * same output. Padding rounds up to 16 bytes, so an 11-digit phone becomes 24 Base64 characters.
 * Any failure, a null value included, is rethrown as IllegalStateException.
 */
package com.zennolin.ecar.android.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts sensitive request values (the phone number) for the back end: AES/ECB/PKCS5Padding
 * under the app's key, as Base64.
 */
public class VerifyHelper {
	private static final String KEY = "ecarMobileKey#15";

	public static String getECBCryptParams(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ResUtil.utf8(KEY), "AES"));
			return Base64.encodeToString(cipher.doFinal(ResUtil.utf8(value)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
