/*
 * Holds a user's account data plus one CarInfo, built from a JSON object or rebuilt from a Parcel.
 * The JSON constructor reads cid, mobile, counts, head image, car-auth state and the first entry
 * of the car array, and a JSONException stops it with the rest left unset. Parcel reading and
 * writing share one fixed field order. id travels only through the Parcel or setId, since the JSON
 * constructor does not read it.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Parcelable {
	public static final String ID = "_id";
	public static final String CID = "cid";
	public static final String MOBILE = "mobile";
	public static final String ORDERCOUNT = "ordercount";
	public static final String SCORE = "score";
	public static final String CARAUTH = "carauth";
	public static final String HEADIMG = "headimg";
	public static final String CAR = "car";

	/**
	 * Used by Android to rebuild instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
	private String id;// id
	private String cid;
	private String mobile;
	private int ordercount;
	private int score;
	private CarInfo carInfo;
	private String headImg;
	private int carAuth;//车辆认证状态  0-未认证 1-待审核 2-已认证 (认证失败没有标识）

	/**
	 * Reads in the same order writeToParcel writes. carInfo comes last and needs CarInfo's class
	 * loader to be instantiated.
	 */
	private UserInfo(Parcel source) {
		id = source.readString();
		cid = source.readString();
		mobile = source.readString();
		ordercount = source.readInt();
		score = source.readInt();
		headImg = source.readString();
		carAuth = source.readInt();
		carInfo = source.readParcelable(CarInfo.class.getClassLoader());
	}

	public UserInfo() {

	}

	/**
	 * headimg is the only optional key and defaults to "". A missing car key throws and leaves
	 * carInfo null, while an empty car array gives a blank CarInfo; with two cars only the first
	 * is kept.
	 */
	public UserInfo(JSONObject jo) {
		try {
			cid = jo.getString(CID);
			mobile = jo.getString(MOBILE);
			ordercount = jo.getInt(ORDERCOUNT);
			score = jo.getInt(SCORE);
			headImg = jo.has(HEADIMG)?jo.getString(HEADIMG):"";
			carAuth = jo.getInt(CARAUTH);
			carInfo = jo.getJSONArray(CAR).length() >0?new CarInfo(jo.getJSONArray(CAR).getJSONObject(0)):new CarInfo();
		} catch (JSONException e) {
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor. A null carInfo is written as a
		// marker and reads back as null.
		dest.writeString(id);
		dest.writeString(cid);
		dest.writeString(mobile);
		dest.writeInt(ordercount);
		dest.writeInt(score);
		dest.writeString(headImg);
		dest.writeInt(carAuth);
		dest.writeParcelable(carInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getOrdercount() {
		return ordercount;
	}

	public void setOrdercount(int ordercount) {
		this.ordercount = ordercount;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public CarInfo getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(CarInfo carInfo) {
		this.carInfo = carInfo;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getCarAuth() {
		return carAuth;
	}

	public void setCarAuth(int carAuth) {
		this.carAuth = carAuth;
	}
}
