/*
 * Holds one user car: brand, product and model ids and names, a logo, a default flag and a plate
 * number. It can be built from a JSON object, from a Parcel or from a ♀-separated string. The JSON
 * and string paths both swallow errors, so a caller can get a partly filled object instead of an
 * exception. Any field the parse does not reach keeps 0 or null.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CarInfo implements Parcelable {

	private String id;
	private int usercarid;
	private int brandid;
	private String brandname;
	private String logo;
	private int productid;
	private String productname;
	private int modelid;
	private String modelname;
	private String isdefault;
	private String platenumber;

	public String getPlatenumber() {
		return platenumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	/**
	 * These values match the literal keys the JSON constructor reads, except ID, which the
	 * constructor never reads. The constructor uses the literals directly, so renaming a constant
	 * here does not change parsing.
	 */
	public static final String ISDEFAULT = "isdefault";
	public static final String MODELID = "modelid";
	public static final String MODELNAME = "modelname";
	public static final String BRANDID = "brandid";
	public static final String BRANDNAME = "brandname";
	public static final String ID = "_id";
	public static final String USERCARID = "usercarid";
	public static final String PRODUCTID = "productid";
	public static final String PRODUCTNAME = "productname";
	public static final String LOGO = "logo";
	public static final String Platenumber = "platenumber";

	public CarInfo() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes: id, usercarid, brandid, brandname,
	 * logo, productid, productname, modelid, modelname, isdefault, platenumber. Swapping two ints
	 * or two strings would silently put values in the wrong fields.
	 */
	private CarInfo(Parcel in) {
		this.id = in.readString();
		this.usercarid = in.readInt();
		this.brandid = in.readInt();
		this.brandname = in.readString();
		this.logo = in.readString();
		this.productid = in.readInt();
		this.productname = in.readString();
		this.modelid = in.readInt();
		this.modelname = in.readString();
		this.isdefault = in.readString();
		this.platenumber = in.readString();
	}

	/**
	 * Never sets id. Keys are read in order, and the first missing or mistyped key throws and is
	 * caught, so that field and every later one stay 0 or null. For example, a missing logo leaves
	 * logo, productid and everything after them unset.
	 */
	public CarInfo(JSONObject jo) {
		try {
			this.usercarid = jo.getInt("usercarid");
			this.brandid = jo.getInt("brandid");
			this.brandname = jo.getString("brandname");
			this.logo = jo.getString("logo");
			this.productid = jo.getInt("productid");
			this.productname = jo.getString("productname");
			this.modelid = jo.getInt("modelid");
			this.modelname = jo.getString("modelname");
			this.isdefault = jo.getString("isdefault");
			this.platenumber = jo.getString("platenumber");
		} catch (Exception e) {
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.id);
		out.writeInt(this.usercarid);
		out.writeInt(this.brandid);
		out.writeString(this.brandname);
		out.writeString(this.logo);
		out.writeInt(this.productid);
		out.writeString(this.productname);
		out.writeInt(this.modelid);
		out.writeString(this.modelname);
		out.writeString(this.isdefault);
		out.writeString(this.platenumber);
	}

	public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() {
		public CarInfo createFromParcel(Parcel in) {
			return new CarInfo(in);
		}

		public CarInfo[] newArray(int size) {
			return new CarInfo[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUsercarid() {
		return usercarid;
	}

	public void setUsercarid(int usercarid) {
		this.usercarid = usercarid;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	/**
	 * Expects exactly seven fields: logo, brandname, modelname, modelid, brandid, productid,
	 * productname. Any other count returns an empty CarInfo. Empty fields are kept, so an empty
	 * productname reads back too. A non-numeric id stops parsing partway, and the fields before it
	 * stay set.
	 */
	public static CarInfo fromString(String params) {
		// Sets only logo, the two names, productname and the three ids; usercarid, isdefault,
		// platenumber and id keep their defaults. A null params throws inside the try and also
		// yields an empty CarInfo. For example, "L♀B♀M♀3♀4♀5♀P" gives modelid 3, brandid 4 and
		// productid 5.
		CarInfo ci = new CarInfo();
		try {
			String[] parr = params.split("♀", -1);
			if (parr != null && parr.length == 7) {
				ci.setLogo(parr[0]);
				ci.setBrandname(parr[1]);
				ci.setModelname(parr[2]);
				ci.setModelid(Integer.valueOf(parr[3]));
				ci.setBrandid(Integer.valueOf(parr[4]));
				ci.setProductid(Integer.valueOf(parr[5]));
				ci.setProductname(parr[6]);
			}
		} catch (Exception ex) {

		}
		return ci;
	}

}
