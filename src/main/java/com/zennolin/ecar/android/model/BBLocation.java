/*
 * Stores a place as strings: a description, longitude, latitude, post code and fetch time. It
 * packs these into a ♀-separated string and back, counts the minutes since the fetch time, and
 * measures distances in meters with Location.distanceBetween. Only the description, longitude and
 * latitude travel through a Parcel, so the post code and time come back as empty strings after a
 * parcel round trip.
 */
package com.zennolin.ecar.android.model;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BBLocation implements Parcelable
{
	private String loc = "";
	private String lng = "";
	private String lat = "";
	private String postCode = "";
	private String getTime = "";

	/**
	 * Reads in the same order writeToParcel writes. The post code and time are not in the parcel,
	 * so they keep their empty-string initial values.
	 */
	private BBLocation(Parcel in)
	{
		loc = in.readString();
		lng = in.readString();
		lat = in.readString();
	}

	/**
	 * Leaves postCode and getTime empty, so toStringEx ends with two empty fields.
	 */
	public BBLocation(String location, String lng, String lat)
	{
		this.loc = location;
		this.lng = lng;
		this.lat = lat;
	}
	public BBLocation(String location, String lng, String lat,String post,String time)
	{
		this.loc = location;
		this.lng = lng;
		this.lat = lat;
		this.postCode = post;
		this.getTime = time;
	}
	

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getLoc() 
	{
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() 
	{
		return lat;
	}

	public void setLat(String lat) 
	{
		this.lat = lat;
	}

	public String toString()
	{
		return this.loc;
	}
	
	/**
	 * Joins the fields in the order lng, lat, loc, postCode, getTime, which fromString reads back
	 * by index. For example, loc A, lng 1, lat 2, post P and time T give "1♀2♀A♀P♀T".
	 */
	public String toStringEx()
	{
		return this.lng+"♀"+this.lat+"♀"+this.loc+"♀"+this.postCode+"♀"+this.getTime;
	}
	
	/**
	 * Returns null when params is null or has fewer than five fields. Empty fields are kept, so
	 * "1♀2♀A♀♀" gives five parts with an empty postCode and time.
	 */
	public static BBLocation fromString(String params)
	{
		BBLocation location = null;
		try {
			String[] parr = params.split("♀", -1);
			// Fields past the fifth are ignored, so a six-part string still parses.
			location = new BBLocation(parr[2], parr[0], parr[1],parr[3],parr[4]);
		} catch (Exception e) {
		}
		
		return location;
	}

	@SuppressLint("SimpleDateFormat") 
	public  long getInterval(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long between=0;
		try{
			Date date=formatter.parse(getTime);
			Date now=new Date();
			long l=now.getTime()-date.getTime();
			between=l/(60*1000L);
		}catch (Exception e){
		}
		return between;
	}
	/**
	 * Parses this object's lat and lng as doubles. Math.ceil rounds the meter result up, so 12.3
	 * becomes 13.0. An empty or non-numeric stored coordinate throws, and nothing here catches it.
	 */
	public  double getDistance(double endLAT, double endLNG){
		float[] results = new float[1];
		Location.distanceBetween(Double.parseDouble(lat),Double.parseDouble(lng) , endLAT, endLNG, results);
		return Math.ceil(results[0]);
	}
	public  double getDistance(String endLAT, String endLNG){
		float[] results = new float[1];
		// An empty end coordinate returns 0 without measuring, but any other non-numeric string
		// still throws.
		if("".equals(endLAT)||"".equals(endLNG)){
			return (Double.parseDouble("0"));
		}
		Location.distanceBetween(Double.parseDouble(lat),Double.parseDouble(lng) , Double.parseDouble(endLAT), Double.parseDouble(endLNG), results);
		return Math.ceil(results[0]);
	}
	public static double getDistance(double startLat,double startLng,double endLAT, double endLNG){
		float[] results = new float[1];
		Location.distanceBetween(startLat, startLng, endLAT, endLNG, results);
		return Math.ceil(results[0]);
	}
	/**
	 * Uses the same rounding as the instance versions, but this form has no empty-string guard, so
	 * "" throws.
	 */
	public static double getDistance(String startLat,String startLng,String endLAT, String endLNG){
		float[] results = new float[1];
		Location.distanceBetween(Double.parseDouble(startLat),Double.parseDouble(startLng) , Double.parseDouble(endLAT), Double.parseDouble(endLNG), results);
		return Math.ceil(results[0]);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeString(this.loc);
		out.writeString(this.lng);
		out.writeString(this.lat);
	}
	public static final Parcelable.Creator<BBLocation> CREATOR = new Parcelable.Creator<BBLocation>() {
		public BBLocation createFromParcel(Parcel in) {
			return new BBLocation(in);
		}

		public BBLocation[] newArray(int size) {
			return new BBLocation[size];
		}
	};
}
