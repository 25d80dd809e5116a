/*
 * Copies one car serial JSON object into three fields at construction; the getters return them as
 * parsed.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Car serial row of the CarProduct reply ("productlist").
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class CarProductInfo {
	private int productId;
	private String name;
	private String groupname;

	public CarProductInfo(JSONObject jo) {
		try {
			// org.json's getInt also accepts a numeric string, so "id":"15" and "id":15 both give
			// 15.
			this.productId = jo.getInt("id");
			this.name = jo.getString("name");
			this.groupname = jo.getString("groupname");
		} catch (Exception e) {
		}
	}

	public int getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getGroupname() {
		return groupname;
	}
}
