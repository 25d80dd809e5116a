/*
 * Holds one entry with an id, a name, a logo, a new flag, a link and a group id, filled from a
 * JSON object or through its setters.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscInfo {

	private int discId;
	private String name;
	private String logo;
	private int isnew;
	private String link;
	private int groupid;
	/**
	 * DISCID is the JSON key for discId. ID holds a separate value, _id, which the JSON
	 * constructor does not read.
	 */
	public static final String DISCID = "id";
	public static final String NAME = "name";
	public static final String LOGO = "logo";
	public static final String ISNEW = "isnew";
	public static final String LINK = "link";
	public static final String ID = "_id";
	public static final String GROUPID = "groupid";

	public DiscInfo() {
	}

	/**
	 * Reads keys in order and stops at the first missing or mistyped one, leaving that field and
	 * all later ones at 0 or null. Only JSONException is caught, so any other exception reaches
	 * the caller.
	 */
	public DiscInfo(JSONObject jo) {
		try {
			this.discId = jo.getInt("id");
			this.name = jo.getString("name");
			this.logo = jo.getString("logo");
			this.isnew = jo.getInt("isnew");
			this.link = jo.getString("link");
			this.groupid = jo.getInt("groupid");
		} catch (JSONException e) {
		}
	}

	public int getDiscId() {
		return discId;
	}

	public void setDiscId(int discId) {
		this.discId = discId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

}
