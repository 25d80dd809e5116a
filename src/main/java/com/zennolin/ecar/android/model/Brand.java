/*
 * Copies one brand JSON object into four fields once, at construction; the getters return them
 * unchanged.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Car brand row of the CarBrand reply ("brandlist").
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class Brand {
	private int brandId;
	private String name;
	private String logo;
	private String groupName;

	public Brand(JSONObject jo) {
		// A null jo also throws inside the try and is swallowed, leaving brandId 0 and all strings
		// null.
		try {
			this.brandId = jo.getInt("id");
			this.name = jo.getString("name");
			this.logo = jo.getString("logo");
			this.groupName = jo.getString("groupname");
		} catch (Exception e) {
		}
	}

	public int getBrandId() {
		return brandId;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getGroupName() {
		return groupName;
	}
}
