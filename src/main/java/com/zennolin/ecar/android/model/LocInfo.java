/*
 * Copies one city JSON object into three fields at construction; the getters return them
 * unchanged.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * City of the CityList reply ("citylist") or the LocationCity reply ("city"). enable 1 means the service is open there.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class LocInfo {
	private int locId;
	private String name;
	private int enable;

	public LocInfo(JSONObject jo) {
		try {
			this.locId = jo.getInt("id");
			this.name = jo.getString("name");
			// A missing "enable" leaves 0, which is not 1 and so reads as not open.
			this.enable = jo.getInt("enable");
		} catch (Exception e) {
		}
	}

	public int getLocId() {
		return locId;
	}

	public String getName() {
		return name;
	}

	public int getEnable() {
		return enable;
	}
}
