/*
 * Copies one check item JSON object into four fields at construction; the getters return them
 * unchanged.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Maintenance check item of the MatCheckList reply ("checklist"). result is 0, 1 or 2.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class CheckInfo {
	private String name;
	private String groupname;
	private String remark;
	private int result;

	public CheckInfo(JSONObject jo) {
		try {
			this.name = jo.getString("name");
			this.groupname = jo.getString("groupname");
			this.remark = jo.getString("remark");
			// result is read last, so a reply without "remark" leaves result at 0, which looks the
			// same as a real 0.
			this.result = jo.getInt("result");
		} catch (Exception e) {
		}
	}

	public String getName() {
		return name;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getRemark() {
		return remark;
	}

	public int getResult() {
		return result;
	}
}
