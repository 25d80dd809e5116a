/*
 * Holds one position as strings (address text, longitude, latitude, postcode and report time) and
 * passes it around either as a Parcelable or as a ♀-separated string made by toStringEx and read
 * back by fromString. The Parcel form carries only the address, longitude and latitude, while the
 * string form carries all five. getInterval and getDistance parse the stored strings, so they need
 * lat, lng and getTime to hold parseable text.
 */
package com.zennolin.ecar.android.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LocationData implements Parcelable {

	public static final Parcelable.Creator<LocationData> CREATOR 
		= new Parcelable.Creator<LocationData>(){  
        public LocationData createFromParcel(Parcel in) {  
            return new LocationData(in);  
        }  
  
        public LocationData[] newArray(int size) {  
            return new LocationData[size];  
        }  
    }; 
	private String loc = "";
	private String lng = "";
	private String lat = "";
	private String postCode = "";
	private String getTime = "";
	
	/**
	 * Reads in the same order writeToParcel writes: loc, lng, lat. postCode and getTime are not in
	 * the Parcel, so they keep their empty initial values.
	 */
	private LocationData(Parcel in) {  
		loc = in.readString();
        lng = in.readString();  
        lat = in.readString();
    }  
  
	public LocationData(String location, String lng, String lat) {
		super();
		this.loc = location;
		this.lng = lng;
		this.lat = lat;
	}
	
	public LocationData(String location, String lng, String lat,String post,String time) {
		super();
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

	public String getLoc() {
		return loc;
	}

	public void setLoc(String location) {
		this.loc = location;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
	
	@Override  
    public String toString() { 
		return this.loc;
    }
	
	public String toStringEx() {  
		// Field order is lng, lat, loc, postCode, getTime, and fromString reads the parts by these
		// positions, so both must change together; a ♀ inside any field shifts every later part.
		return this.lng+"♀"+this.lat+"♀"+this.loc+"♀"+this.postCode+"♀"+this.getTime;  
    }
	
	/**
	 * Returns null if params is null or splits into fewer than five parts. Empty parts are kept,
	 * so "1♀2♀a♀p♀" gives five parts with an empty time.
	 */
	public static LocationData fromString(String params){
		LocationData data = null;
		try{
			String[] ss = params.split("♀", -1);
			data = new LocationData(ss[2], ss[0], ss[1], ss[3], ss[4]);
		} catch (Exception e){
			
		}
		
		return data;
	}
	
	/**
	 * 获取上次报告时间到现在经过的时间
	 */
	public long getInterval(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		long re = 0;
		
		try {
			Date date = formatter.parse(getTime);
			
			// Minutes from getTime to now, truncated by integer division: 10:00:00 to 10:02:59 is
			// 179000 ms, giving 2. An empty or unparseable getTime leaves 0, and a time in the
			// future gives a negative value.
			re = ((new Date().getTime() - date.getTime()) / (60L * 1000));
			
		} catch (Exception e) {
			
		}
		return re;
	}
	
	public double getDistance(double lat, double lng){
		
		float[] re = new float[1];
		// Parses this object's own lat and lng, so an empty or non-numeric field throws
		// NumberFormatException; the distance is in metres rounded up, e.g. 12.3 gives 13.0.
		Location.distanceBetween(Double.parseDouble(this.lat), Double.parseDouble(this.lng), lat, lng, re);
        
		return Math.ceil(re[0]);
	}
	
	public double getDistance(String lat, String lng){
		
		double dd;
		// An empty target coordinate returns 0 instead of a distance; a null or non-numeric target
		// still reaches the parse calls and throws.
		if("".equals(lat)||"".equals(lng)){
			dd = Double.parseDouble("0");
		}else{
			float[] re = new float[1];
			Location.distanceBetween(Double.parseDouble(this.lat), Double.parseDouble(this.lng), Double.parseDouble(lat), Double.parseDouble(lng), re);
			dd = Math.ceil(re[0]); 
		}
		return dd; 
	}
	
	/**
	 * 返回两点间的距离
	 */
	public static double getDistance(double lat_a, double lng_a, double lat_b,
			double lng_b) {

		float[] re = new float[1];
		Location.distanceBetween(lat_a, lng_a, lat_b, lng_b, re);

		return Math.ceil(re[0]);
	}

	public static double getDistance(String lat_a, String lng_a, String lat_b, String lng_b) {

		float[] re = new float[1];
		Location.distanceBetween(Double.parseDouble(lat_a), Double.parseDouble(lng_a), Double.parseDouble(lat_b), Double.parseDouble(lng_b), re);

		return Math.ceil(re[0]);
	}

	@Override  
    public int describeContents() {  
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel out, int flags) {  
        out.writeString(loc);  
        out.writeString(lng);  
        out.writeString(lat);
    } 
}
