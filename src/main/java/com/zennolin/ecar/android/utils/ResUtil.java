/*
 * getParams seeds a request with the client name and a millisecond timestamp. Callers add their
 * own entries and pass the map to encryParams, which uses utf8 and md5 to build the form that is
 * sent. The remaining methods stand alone: URL encoding, the request address, China-locale date
 * text and weekday names, the photo path, PNG bytes and receiver cleanup.
 */
package com.zennolin.ecar.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request protocol of the app's back end, and small date, receiver and file helpers.
 * A request is a form whose every value is the Base64 of its UTF-8 text, plus "sign": the MD5 (hex)
 * of "k1=v1&k2=v2&...&key=" + SIGN_KEY over the encoded values, keys in ascending order.
 */
public class ResUtil {
	private static final String SIGN_KEY = "ecar-sign-2015";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar.SUNDAY is 1, so Sunday sits at index 0.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/** The parameters every request starts from. */
	public static Map<String, String> getParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("client", "android");
		map.put("ts", "" + System.currentTimeMillis());
		return map;
	}

	public static Map<String, String> encryParams(Map<String, String> params) {
		// The result map is sorted. sign is added after the loop, so it is never part of the text
		// it signs, and an input key named sign is replaced.
		Map<String, String> ret = new TreeMap<String, String>();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			// A null value is sent as the encoding of an empty string, and a null key makes the
			// TreeMap copy throw. Example: {b=x, a=1} signs the text a=MQ==&b=eA==&key= followed
			// by the key.
			String v = Base64.encodeToString(utf8(e.getValue() == null ? "" : e.getValue()), Base64.NO_WRAP);
			ret.put(e.getKey(), v);
			sb.append(e.getKey()).append('=').append(v).append('&');
		}
		ret.put("sign", md5(sb.append("key=").append(SIGN_KEY).toString()));
		return ret;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(utf8(s))) {
				// Masking gives 0 to 255, printed as two lowercase hex digits; for example, byte
				// -1 gives ff, so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String UrlEncode(String s) {
		try {
			// Form encoding: null becomes an empty string and a space becomes +, so "a b&c" gives
			// a+b%26c.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** The back end's address is the system property ecar.server (ending in "/"), then the request name. */
	public static String getReqUrl(String name) {
		return System.getProperty("ecar.server", "") + name;
	}

	public static String getCurTime(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(Calendar.getInstance().getTime());
	}

	/** Re-formats a time text; a text that does not match inFormat is returned unchanged. */
	public static String getCurTime(String value, String inFormat, String outFormat) {
		try {
			// Any failure returns value as given: a null value, a bad pattern, or a text that does
			// not match inFormat.
			return new SimpleDateFormat(outFormat, Locale.CHINA).format(new SimpleDateFormat(inFormat, Locale.CHINA).parse(value));
		} catch (Exception e) {
			return value;
		}
	}

	public static Calendar getCalendar(String value, String format) {
		// Starts at the current time, and only a ParseException is swallowed. An unparsable text
		// therefore yields now rather than null, while other exceptions still propagate.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		try {
			c.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(value));
		} catch (ParseException e) {
		}
		return c;
	}

	public static String getWeekDay(Calendar c) {
		return getWeekDay(c, "星期");
	}

	public static String getWeekDay(Calendar c, String prefix) {
		return prefix + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getPushAlias(String cid) {
		return "ecar_" + cid;
	}

	/** Where a photo taken for upload or sharing is written. */
	public static Uri getFilePath(Context context) {
		// The external cache may be unavailable, in which case the internal cache is used. The
		// fixed name means every call points at the same file, so a new photo replaces the last
		// one.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		return Uri.fromFile(new File(dir, "ecar_photo.jpg"));
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect. Recycling happens after compress
		// because the bytes are already in the stream, and the caller must not draw the bitmap
		// afterwards.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** Unregisters a receiver that may never have been registered. */
	public static void unregisterReceiverSafe(BroadcastReceiver receiver, Context context) {
		try {
			if (receiver != null) {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, and that case is swallowed.
				context.unregisterReceiver(receiver);
			}
		} catch (IllegalArgumentException e) {
		}
	}
}
