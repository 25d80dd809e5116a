/*
 * Moves one city's record between JSON, a Parcel and the rest of the app. The JSON constructor
 * fills six string fields from fixed keys, writeToParcel and the private Parcel constructor carry
 * the same six fields in one fixed order, and CREATOR lets Android rebuild instances from that
 * Parcel. The accessors set and return fields with no checks.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * City record from JSON or a Parcel. All fields are strings, including the id.
 */
public class CityInfo implements Parcelable {

	private String cityid;
	private String name;
	private String carHead;
	private String engineNo;
	private String classNo;
	private String registNo;

	public static final String ID = "_id";
	/**
	 * The JSON constructor repeats these key strings as literals instead of using the constants,
	 * so renaming a key means changing both places. ID is not read anywhere in this class.
	 */
	public static final String NAME = "city_name";
	public static final String CITYID = "city_id";
	public static final String CARHEAD = "car_head";
	public static final String ENGINENO = "engineno";
	public static final String CLASSNO = "classno";
	public static final String REGISTNO = "registno";

	public CityInfo() {
	}

	/**
	 * The read order must match writeToParcel. A change in one method needs the same change in the
	 * other.
	 */
	private CityInfo(Parcel in) {
		this.cityid = in.readString();
		this.name = in.readString();
		this.carHead = in.readString();
		this.engineNo = in.readString();
		this.classNo = in.readString();
		this.registNo = in.readString();
	}

	/**
	 * Every value is read with getString. The first missing key ends parsing and leaves the later
	 * fields null.
	 */
	public CityInfo(JSONObject jo) {
		// Catching Exception also covers a null jo, which yields a CityInfo with every field null
		// instead of throwing.
		try {
			this.cityid = jo.getString("city_id");
			this.name = jo.getString("city_name");
			this.carHead = jo.getString("car_head");
			this.engineNo = jo.getString("engineno");
			this.classNo = jo.getString("classno");
			this.registNo = jo.getString("registno");
		} catch (Exception e) {
		}
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A null field is written as a null string and readString returns null for it, so unset
		// fields survive the round trip.
		out.writeString(cityid);
		out.writeString(name);
		out.writeString(carHead);
		out.writeString(engineNo);
		out.writeString(classNo);
		out.writeString(registNo);
	}

	public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
		public CityInfo createFromParcel(Parcel in) {
			return new CityInfo(in);
		}

		public CityInfo[] newArray(int size) {
			return new CityInfo[size];
		}
	};

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCarHead() {
		return carHead;
	}

	public void setCarHead(String carHead) {
		this.carHead = carHead;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public String getClassNo() {
		return classNo;
	}

	public void setClassNo(String classNo) {
		this.classNo = classNo;
	}

	public String getRegistNo() {
		return registNo;
	}

	public void setRegistNo(String registNo) {
		this.registNo = registNo;
	}

}
