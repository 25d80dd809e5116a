/*
 * Copies one report row JSON object into three fields at construction; the getters return them
 * unchanged.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONObject;

/**
 * Row of a check report's "detaillist" (MatReportDetail). result 1 or 0.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class ReportDetailInfo {
	private String name;
	private String detail;
	private int result;

	public ReportDetailInfo(JSONObject jo) {
		try {
			this.name = jo.getString("name");
			this.detail = jo.getString("detail");
			// Read last, so a missing "detail" leaves result at 0, the same as a real 0.
			this.result = jo.getInt("result");
		} catch (Exception e) {
		}
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public int getResult() {
		return result;
	}
}
