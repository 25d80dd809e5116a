/*
 * Copies one car model JSON object into three fields at construction; the getters return them as
 * parsed.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Car model row of the CarModel reply ("modellist").
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class CarModelInfo {
	private int modelId;
	private String name;
	private String groupname;

	public CarModelInfo(JSONObject jo) {
		// A null jo throws inside the try too, giving modelId 0 and null strings.
		try {
			this.modelId = jo.getInt("id");
			this.name = jo.getString("name");
			this.groupname = jo.getString("groupname");
		} catch (Exception e) {
		}
	}

	public int getModelId() {
		return modelId;
	}

	public String getName() {
		return name;
	}

	public String getGroupname() {
		return groupname;
	}
}
