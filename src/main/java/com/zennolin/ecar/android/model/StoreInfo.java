/*
 * Holds one store's listing data, built from a JSON object or rebuilt from a Parcel, and written
 * back to a Parcel for passing between Android components. The JSON constructor reads the scalar
 * fields, then the attr and matexplan string arrays, then four nested object lists, each through a
 * helper that both fills the matching field and returns it. Parcel writing and reading follow one
 * fixed field order, and the two methods must be kept in step.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfo implements Parcelable {
	/**
	 * JSON keys used by the JSON constructor; note that TEL maps to the "phone" key.
	 */
	public static final String STOREID = "id";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String DISTANCE = "distance";
	public static final String PIC1 = "pic1";
	public static final String STAR = "star";
	public static final String ATTR = "attr";
	public static final String MATEXPLAN = "matexplan";
	public static final String PRICE = "price";
	public static final String COMCOUNT = "comcount";
	public static final String CERTIFIED = "certified";
	public static final String TEL = "phone";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String ONSITE = "onsite";
	public static final String AD = "ad";
	public static final String MATLIST = "matlist";
	public static final String TIMELIST = "timelist";
	public static final String COMLIST = "comlist";
	public static final String CLEANLIST = "cleanlist";
	public static final String ID = "_id";


	/**
	 * tel starts as an empty string here and in both other constructors, so a freshly built object
	 * never has a null tel.
	 */
	public StoreInfo() {
		tel = "";
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in
	 * only one of the two methods shifts every later read. The initial tel value is overwritten by
	 * the parcel.
	 */
	private StoreInfo(Parcel in) {
		tel = "";
		storeId = in.readString();
		name = in.readString();
		address = in.readString();
		distance = in.readInt();
		pic1 = in.readString();
		star = in.readInt();
		// createStringArray returns null when the writer was given a null array, for example when
		// attrs was never parsed.
		attrs = in.createStringArray();
		matExplans = in.createStringArray();
		price = in.readDouble();
		commentNums = in.readInt();
		certified = in.readByte();
		tel = in.readString();
		lat = in.readString();
		lng = in.readString();
		ad = in.readString();
		onSite = in.readInt();
		// readParcelableArray returns a plain Parcelable[], so each is copied into its typed array
		Parcelable[] p = in.readParcelableArray(MaintenanceInfo.class.getClassLoader());
		matInfos = p == null ? null : Arrays.copyOf(p, p.length, MaintenanceInfo[].class);
		p = in.readParcelableArray(ServiceTimeInfo.class.getClassLoader());
		srvTimes = p == null ? null : Arrays.copyOf(p, p.length, ServiceTimeInfo[].class);
		p = in.readParcelableArray(CommentInfo.class.getClassLoader());
		cmtInfos = p == null ? null : Arrays.copyOf(p, p.length, CommentInfo[].class);
		p = in.readParcelableArray(CleanInfo.class.getClassLoader());
		cleanInfos = p == null ? null : Arrays.copyOf(p, p.length, CleanInfo[].class);
	}

	/**
	 * Required keys use get* and throw when absent or of the wrong type, and one catch wraps every
	 * step, so the first failure leaves that field and all later ones at their defaults. For
	 * example, JSON without "star" keeps id, name, address, distance and pic1 but leaves attrs,
	 * matExplans and the lists null, price 0 and tel "".
	 */
	public StoreInfo(JSONObject jo) {
		tel = "";
		try {
			storeId = jo.getString(STOREID);
			name = jo.getString(NAME);
			address = jo.getString(ADDRESS);
			distance = jo.getInt(DISTANCE);
			pic1 = jo.getString(PIC1);
			star = jo.getInt(STAR);
			attrs = parseAttrs(jo);
			matExplans = parseExplan(jo);
			price = jo.getDouble(PRICE);
			commentNums = jo.getInt(COMCOUNT);
			// The int is turned into text and parsed as a byte: 1 becomes 1, but a value outside
			// -128 to 127, such as 300, throws NumberFormatException and ends parsing here.
			certified = Byte.valueOf((jo.getInt(CERTIFIED) + ""));
			// From here the keys are optional: absent strings become "", an absent onsite becomes
			// 0 and absent lists become empty arrays rather than null.
			tel = jo.has(TEL)?jo.getString(TEL):"";
			lat = jo.has(LAT)?jo.getString(LAT):"";
			lng = jo.has(LNG)?jo.getString(LNG):"";
			ad = jo.has(AD)?jo.getString(AD):"";
			onSite = jo.has(ONSITE)?jo.getInt(ONSITE):0;
			matInfos = jo.has(MATLIST)?parseMatList(jo.getJSONArray(MATLIST)):new MaintenanceInfo[0];
			srvTimes = jo.has(TIMELIST)?parseTimeList(jo.getJSONArray(TIMELIST)):new ServiceTimeInfo[0];
			cmtInfos = jo.has(COMLIST)?parseCommentList(jo.getJSONArray(COMLIST)):new CommentInfo[0];
			cleanInfos = jo.has(CLEANLIST)?parseCleanList(jo.getJSONArray(CLEANLIST)):new CleanInfo[0];
		} catch (Exception e) {
		}
	}

	/**
	 * Assigns cleanInfos as a side effect and returns that same array. An element that fails with
	 * JSONException stays null in the array; a null or empty input gives a new empty array.
	 */
	private CleanInfo[] parseCleanList(JSONArray jarr) {
		if(jarr!=null&&jarr.length()>0) {
			cleanInfos = new CleanInfo[jarr.length()];
			int len = jarr.length();
			for (int i = 0; i < len; i++) {
				try {
					cleanInfos[i] = new CleanInfo(jarr.getJSONObject(i));
				} catch (JSONException e) {
				}
			}
			return cleanInfos;
		} else {
			return new CleanInfo[0];
		}
	}

	/**
	 * Same pattern as parseCleanList, filling cmtInfos.
	 */
	private CommentInfo[] parseCommentList(JSONArray jarr) {
		if(jarr!=null&&jarr.length()>0) {
			cmtInfos = new CommentInfo[jarr.length()];
			int len = jarr.length();
			for (int i = 0; i < len; i++) {
				try {
					cmtInfos[i] = new CommentInfo(jarr.getJSONObject(i));
				} catch (JSONException e) {
				}
			}
			return cmtInfos;
		} else {
			return new CommentInfo[0];
		}
	}

	/**
	 * Same pattern as parseCleanList, filling srvTimes.
	 */
	private ServiceTimeInfo[] parseTimeList(JSONArray jarr) {
		if(jarr!=null&&jarr.length()>0) {
			srvTimes = new ServiceTimeInfo[jarr.length()];
			int len = jarr.length();
			for (int i = 0; i < len; i++) {
				try {
					srvTimes[i] = new ServiceTimeInfo(jarr.getJSONObject(i));
				} catch (JSONException e) {
				}
			}
			return srvTimes;
		} else {
			return new ServiceTimeInfo[0];
		}
	}

	/**
	 * Same pattern as parseCleanList, filling matInfos.
	 */
	private MaintenanceInfo[] parseMatList(JSONArray jarr) {
		if(jarr!=null&&jarr.length()>0) {
			matInfos = new MaintenanceInfo[jarr.length()];
			int len = jarr.length();
			for (int i = 0; i < len; i++) {
				try {
					matInfos[i] = new MaintenanceInfo(jarr.getJSONObject(i));
				} catch (JSONException e) {
				}
			}
			return matInfos;
		} else {
			return new MaintenanceInfo[0];
		}
	}

	/**
	 * getJSONArray throws when matexplan is missing or not an array, and the catch turns that into
	 * a null result. An empty array gives String[0], and otherwise the strings come back in order.
	 * If reading an element throws, the result is also null.
	 */
	private String[] parseExplan(JSONObject jo) {
		try {
			JSONArray jsonArray = jo.getJSONArray(MATEXPLAN);
			if(jsonArray!=null&&jsonArray.length()>0) {
				if (jsonArray.length() > 0) {
					matExplans = new String[jsonArray.length()];
				}
				for (int i = 0; i < matExplans.length; i++) {
					matExplans[i] = jsonArray.getString(i);
				}
				return matExplans;
			} else {
				return new String[0];
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Same rules as parseExplan, applied to the attr key and the attrs field.
	 */
	private String[] parseAttrs(JSONObject jo) {
		try {
			JSONArray jsonArray = jo.getJSONArray(ATTR);
			if(jsonArray!=null&&jsonArray.length()>0) {
				if (jsonArray.length() > 0) {
					attrs = new String[jsonArray.length()];
				}
				for (int i = 0; i < attrs.length; i++) {
					attrs[i] = jsonArray.getString(i);
				}
				return attrs;
			} else {
				return new String[0];
			}
		} catch (JSONException e) {
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(storeId);
		out.writeString(name);
		out.writeString(address);
		out.writeInt(distance);
		out.writeString(pic1);
		out.writeInt(star);
		out.writeStringArray(attrs);
		out.writeStringArray(matExplans);
		out.writeDouble(price);
		out.writeInt(commentNums);
		out.writeByte(certified);
		out.writeString(tel);
		out.writeString(lat);
		out.writeString(lng);
		out.writeString(ad);
		out.writeInt(onSite);
		// The flag is handed on as the flags argument to each element's own writeToParcel.
		out.writeParcelableArray(matInfos, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		out.writeParcelableArray(srvTimes, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		out.writeParcelableArray(cmtInfos, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		out.writeParcelableArray(cleanInfos, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	/**
	 * Required by Parcelable; Android calls it to rebuild instances through the private Parcel
	 * constructor.
	 */
	public static final Creator<StoreInfo> CREATOR = new Creator<StoreInfo>() {
		public StoreInfo createFromParcel(Parcel in) {
			return new StoreInfo(in);
		}

		public StoreInfo[] newArray(int size) {
			return new StoreInfo[size];
		}
	};

	public CommentInfo[] getCmtInfos() {
		return cmtInfos;
	}

	public void setCmtInfos(CommentInfo[] cmtInfos) {
		this.cmtInfos = cmtInfos;
	}

	public ServiceTimeInfo[] getSrvTimes() {
		return srvTimes;
	}

	public void setSrvTimes(ServiceTimeInfo[] srvTimes) {
		this.srvTimes = srvTimes;
	}

	public MaintenanceInfo[] getMatInfos() {
		return matInfos;
	}

	public void setMatInfos(MaintenanceInfo[] matInfos) {
		this.matInfos = matInfos;
	}

	/**
	 * After a JSON parse that stops early, any of these can still be null or 0.
	 */
	private String storeId;
	private String name;
	private String address;
	private int distance;
	private String pic1;
	private int star;
	private String[] attrs;
	private String[] matExplans;
	private double price;
	private int commentNums;
	/**
	 * Stored as a byte, so the parsed value is limited to -128 to 127.
	 */
	private byte certified;
	private ServiceTimeInfo[] srvTimes;
	private CommentInfo[] cmtInfos;
	private MaintenanceInfo[] matInfos;
	private CleanInfo[] cleanInfos;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String[] getAttrs() {
		return attrs;
	}

	public void setAttrs(String[] attrs) {
		this.attrs = attrs;
	}

	public String[] getMatExplans() {
		return matExplans;
	}

	public void setMatExplans(String[] matExplans) {
		this.matExplans = matExplans;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCommentNums() {
		return commentNums;
	}

	public void setCommentNums(int commentNums) {
		this.commentNums = commentNums;
	}

	public byte getCertified() {
		return certified;
	}

	public void setCertified(byte certified) {
		this.certified = certified;
	}

	/**
	 * Set to "" before parsing in every constructor; the JSON constructor also falls back to ""
	 * when phone is absent.
	 */
	private String tel;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	private String lat;//纬度

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	private String lng;//经度

	public CleanInfo[] getCleanInfos() {
		return cleanInfos;
	}

	public void setCleanInfos(CleanInfo[] cleanInfos) {
		this.cleanInfos = cleanInfos;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	/**
	 * Empty string when the ad key is absent from the JSON.
	 */
	private String ad;

	public int getOnSite() {
		return onSite;
	}

	public void setOnSite(int onSite) {
		this.onSite = onSite;
	}

	private int onSite;//是否到店 0-否 1-是


}
