/*
 * Holds a report header and a list of detail strings taken from JSON, and passes them through a
 * Parcel. The JSON constructor reads the "id" key into the id field, then flattens the detaillist
 * array of objects into plain strings via parseTags. The Parcel constructor reads seven values in
 * the order writeToParcel writes them, with the string array last.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo implements Parcelable {
	public static final String ID = "_id";
	public static final String REPORTID="id";
	public static final String STORENAME="storename";
	public static final String CARNAME="carname";
	public static final String PLATENUMBER="platenumber";
	public static final String REPORTTIME="reporttime";
	public static final String DETAILLIST = "detaillist";
	
	private String reportid;
	private String id;
	private String storename;
	private String carname;
	private String platenumber;
	private String reporttime;
	private String[] detaillist;
	
	public ReportInfo(){
		
	}
	
	private ReportInfo(Parcel in){
		reportid = in.readString();
		id = in.readString();
		storename = in.readString();
		carname = in.readString();
		platenumber = in.readString();
		reporttime = in.readString();
		// createStringArray restores a null array as null, matching what writeStringArray wrote.
		detaillist = in.createStringArray();
	}
	/**
	 * Keys are read in order under one catch, so the first missing key leaves that field and every
	 * later one null. For example, if "reporttime" is absent, detaillist stays null too.
	 */
	public ReportInfo(JSONObject jo){
		try {
			id = jo.getString(REPORTID);
			storename = jo.getString(STORENAME);
			carname = jo.getString(CARNAME);
			platenumber = jo.getString(PLATENUMBER);
			reporttime = jo.getString(REPORTTIME);
			// The current detaillist, still null during construction, is passed in and replaced
			// whenever the JSON array is non-empty.
			detaillist = parseTags(jo.getJSONArray(DETAILLIST),detaillist);
		} catch (Exception e) {
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(reportid);
		out.writeString(id);
		out.writeString(storename);
		out.writeString(carname);
		out.writeString(platenumber);
		out.writeString(reporttime);
		out.writeStringArray(detaillist);
	}

	/**
	 * Each array element must be an object with its own "detaillist" string. For example,
	 * [{"detaillist":"a"},{"detaillist":"b"}] yields {"a","b"}. An element that is not an object,
	 * or lacks the key, leaves a null slot. Null or empty input returns a zero-length array.
	 */
	private String[] parseTags(JSONArray jsonArray, String[] list) {
		if(jsonArray !=null && jsonArray.length()>0 ){
			if(jsonArray.length()>0){
				list =new String[jsonArray.length()]; 
			}
			for(int i=0;i<list.length;i++){
				try {
					list[i]= jsonArray.getJSONObject(i).getString("detaillist");
				} catch (JSONException e) {
					continue;
				}
			}
			return	list;
		}
		return new String[0];
	}
	public static final Parcelable.Creator<ReportInfo> CREATOR = new Parcelable.Creator<ReportInfo>() {
		public ReportInfo createFromParcel(Parcel in) {
			return new ReportInfo(in);       
		}

		public ReportInfo[] newArray(int size) {
			return new ReportInfo[size];
		}
	};
	public String getReportid() {
		return reportid;
	}
	public void setReportid(String reportid) {
		this.reportid = reportid;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStorename() {
		return storename;
	}
	public void setStorename(String storename) {
		this.storename = storename;
	}
	public String getCarname() {
		return carname;
	}
	public void setCarname(String carname) {
		this.carname = carname;
	}
	public String getPlatenumber() {
		return platenumber;
	}
	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}
	public String getReporttime() {
		return reporttime;
	}
	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}
	public String[] getDetaillist() {
		return detaillist;
	}
	public void setDetaillist(String[] detaillist) {
		this.detaillist = detaillist;
	}

}
