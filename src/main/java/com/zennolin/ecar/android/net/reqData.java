/*
 * Holds the five parts of one request exactly as passed, with no checks, so any of them may be
 * null. There are no setters, but the getters return the same maps, bitmap and array, so later
 * changes to those objects show through.
 */
package com.zennolin.ecar.android.net;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Map;

/**
 * One request for AsyncNetRequest: a url with a bitmap, or form params and files, or nothing (GET).
 */
public class reqData {
	private String servUrl;
	private Map<String, String> params;
	private Map<String, File> files;
	private Bitmap bitmap;
	private byte[] data;

	public reqData(String servUrl, Map<String, String> params, Map<String, File> files, Bitmap bitmap, byte[] data) {
		this.servUrl = servUrl;
		this.params = params;
		this.files = files;
		this.bitmap = bitmap;
		this.data = data;
	}

	public String getServUrl() {
		return servUrl;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public byte[] getData() {
		return data;
	}
}
