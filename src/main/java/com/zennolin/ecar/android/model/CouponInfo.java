/*
 * Copies one coupon JSON object into six fields at construction; the getters return them
 * unchanged.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Coupon of a "couponlist". price is in cents; expdate starts with yyyyMMdd.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class CouponInfo {
	private int couponId;
	private String name;
	private int price;
	private String logo;
	private String remark;
	private String expdate;

	public CouponInfo(JSONObject jo) {
		try {
			this.couponId = jo.getInt("id");
			this.name = jo.getString("name");
			// In cents, so a price of 1500 stands for 15.00.
			this.price = jo.getInt("price");
			this.logo = jo.getString("logo");
			this.remark = jo.getString("remark");
			// expdate is read last, so it stays null if any earlier key is missing.
			this.expdate = jo.getString("expdate");
		} catch (Exception e) {
		}
	}

	public int getCouponId() {
		return couponId;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public String getLogo() {
		return logo;
	}

	public String getRemark() {
		return remark;
	}

	public String getExpdate() {
		return expdate;
	}
}
