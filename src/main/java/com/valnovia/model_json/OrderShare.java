/*
 * Holds two strings read from a JSON object and carries them between Android components as a
 * Parcelable. The parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.valnovia.model_json;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderShare implements Parcelable {
	public static final String ID = "_id";
	public static final String SHARESTRING = "sharestring";
	public static final String SHAREURL = "shareurl";
	
	private String sharestring;
	private String shareurl;
	public String getSharestring() {
		return sharestring;
	}
	public void setSharestring(String sharestring) {
		this.sharestring = sharestring;
	}
	public String getShareurl() {
		return shareurl;
	}
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
	
	public OrderShare(){
		
	}
	private OrderShare(Parcel in){
		sharestring = in.readString();
		shareurl = in.readString();
	}
	/**
	 * Reads sharestring first. If that key is missing, getString throws, the exception is
	 * swallowed and shareurl is never read, so both fields can stay null.
	 */
	public OrderShare(JSONObject jo){
		try {
			sharestring =jo.getString(SHARESTRING);
			shareurl = jo.getString(SHAREURL);
		} catch (JSONException e) {
		}
	}
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(sharestring);
		out.writeString(shareurl);
	}

	/**
	 * Android rebuilds instances from a parcel through createFromParcel, which uses the private
	 * constructor.
	 */
	public static final Parcelable.Creator<OrderShare> CREATOR = new Parcelable.Creator<OrderShare>() {
		public OrderShare createFromParcel(Parcel in) {
			return new OrderShare(in);
		}

		public OrderShare[] newArray(int size) {
			return new OrderShare[size];
		}
	};
}
