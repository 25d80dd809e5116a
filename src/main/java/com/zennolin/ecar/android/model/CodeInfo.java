/*
 * Copies the reply's code and checkcode into two fields at construction.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Check-code reply (GetCode, GetStringCode), built from the whole reply object.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class CodeInfo {
	private int code;
	private String checkcode;

	public CodeInfo(JSONObject jo) {
		try {
			// If "code" is missing, checkcode is never read, so it stays null and code stays 0.
			this.code = jo.getInt("code");
			this.checkcode = jo.getString("checkcode");
		} catch (Exception e) {
		}
	}

	public int getCode() {
		return code;
	}

	public String getCheckcode() {
		return checkcode;
	}
}
