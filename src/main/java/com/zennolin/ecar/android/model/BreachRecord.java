/*
 * Copies one violation JSON object into six fields at construction; the getters only read them
 * back.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Traffic violation of the ViolationQuery reply ("historys").
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class BreachRecord {
	private String date;
	private String info;
	private String code;
	private String area;
	private int money;
	private int score;

	public BreachRecord(JSONObject jo) {
		// A null jo also throws here, so every field keeps its default and the object is still
		// built.
		try {
			this.date = jo.getString("date");
			this.info = jo.getString("info");
			this.code = jo.getString("code");
			this.area = jo.getString("area");
			// money and score are read last, so a reply without "area" leaves both at 0 even when
			// they are present.
			this.money = jo.getInt("money");
			this.score = jo.getInt("score");
		} catch (Exception e) {
		}
	}

	public String getDate() {
		return date;
	}

	public String getInfo() {
		return info;
	}

	public String getCode() {
		return code;
	}

	public String getArea() {
		return area;
	}

	public int getMoney() {
		return money;
	}

	public int getScore() {
		return score;
	}
}
