/*
 * Small string helpers for null checks, joining and price text.
 */
package com.zennolin.ecar.android.utils;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringHelper {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Joins the items with the separator; null gives null.
	 */
	public static String join(String[] items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				// The separator goes before every item except the first: {a, b} with "," gives
				// a,b. An empty array gives an empty string, and a null item is written as null.
				sb.append(separator);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * 19.99 gives "19.99"
	 */
	public static String getPriceString(double price) {
		// Locale.US keeps the decimal point a dot whatever the device locale; 5 gives 5.00.
		return String.format(Locale.US, "%.2f", price);
	}

	/**
	 * 19.99 gives "¥ 19.99"
	 */
	public static String getCurrencyString(double price) {
		return "\u00a5 " + getPriceString(price);
	}
}
