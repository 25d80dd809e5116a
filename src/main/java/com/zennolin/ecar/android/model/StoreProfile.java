/*
 * Holds a store's profile as parsed from one JSON object; it is not Parcelable and has only an
 * empty constructor besides the JSON one. The JSON constructor reads keys in order inside one
 * catch, so the first missing required key leaves it and every later field unset. The two array
 * helpers catch their own errors and return null instead of throwing. Optional phone, lat and lng
 * fall back to empty strings.
 */
package com.zennolin.ecar.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProfile {
	public static final String STOREID = "id";
	public static final String NAME = "name";
	public static final String TEL = "phone";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String ADDRESS = "address";
	public static final String PIC1 = "pic1";
	public static final String STAR = "star";
	public static final String ATTR = "attr";
	public static final String DESCRIPTION = "description";
	public static final String SERVICEIMG = "serviceimg";

	public StoreProfile() {
	}

	/**
	 * Example: JSON lacking description still gets id, name, address, phone, lat, lng, pic1 and
	 * star, but serviceImg and attrs stay null because their helpers are never reached.
	 */
	public StoreProfile(JSONObject jo) {
		try {
			spId = jo.getString(STOREID);
			name = jo.getString(NAME);
			address = jo.getString(ADDRESS);
			phone = jo.has(TEL)?jo.getString(TEL):"";
			lat = jo.has(LAT)?jo.getString(LAT):"";
			lng = jo.has(LNG)?jo.getString(LNG):"";
			pic1 = jo.getString(PIC1);
			star = jo.getInt(STAR);
			description = jo.getString(DESCRIPTION);
			serviceImg = parseServices(jo);
			attrs = parseAttrs(jo);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when serviceimg is missing or unreadable, an empty array for [], and otherwise
	 * its strings in order. It also stores the result in serviceImg itself.
	 */
	private String[] parseServices(JSONObject jo) {
		try {
			JSONArray jsonArray = jo.getJSONArray(SERVICEIMG);
			if(jsonArray!=null&&jsonArray.length()>0) {
				if (jsonArray.length() > 0) {
					serviceImg = new String[jsonArray.length()];
				}
				for (int i = 0; i < serviceImg.length; i++) {
					serviceImg[i] = jsonArray.getString(i);
				}
				return serviceImg;
			}  else {
				return new String[0];
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Same rules as parseServices for the attr key, writing attrs as it goes.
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

	public String getSpId() {
		return spId;
	}

	public void setSpId(String spId) {
		this.spId = spId;
	}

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getServiceImg() {
		return serviceImg;
	}

	public void setServiceImg(String[] serviceImg) {
		this.serviceImg = serviceImg;
	}

	public String[] getAttrs() {
		return attrs;
	}

	public void setAttrs(String[] attrs) {
		this.attrs = attrs;
	}

	private String pic1;
	private int star;
	private String name;
	private String address;
	private String[] attrs;
	/**
	 * Initialised to "" so getPhone is non-null even when parsing stops before the phone key is
	 * read.
	 */
	private String phone = "";
	private String[] serviceImg;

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

	private String lat;//纬度
	private String lng;//经度
	private String description;
	private String spId;
}
