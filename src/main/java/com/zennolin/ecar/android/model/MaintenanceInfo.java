/*
 * Holds one entry with an id, a name, a check value and an array of MaintenanceProductInfo, built
 * from JSON or from a Parcel. The JSON path turns the productlist array into that typed array. The
 * parcel path writes and reads the four fields in the same order and carries the products as a
 * nested parcelable array.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceInfo implements Parcelable {
	private int matId;
	private String name;
	private MaintenanceProductInfo[] products;
	private int check;

	public static final String MAINTENANCEID = "id";
	public static final String NAME = "name";
	public static final String PRODUCTLIST = "productlist";
	public static final String CHECK = "check";
	public static final String ID = "_id";

	public MaintenanceInfo() {
	}

	private MaintenanceInfo(Parcel in) {
		this.matId = in.readInt();
		this.name = in.readString();
		// readParcelableArray returns a plain Parcelable[], so copy into the typed array
		Parcelable[] parcelProducts = in.readParcelableArray(MaintenanceProductInfo.class.getClassLoader());
		this.products = parcelProducts == null ? null : Arrays.copyOf(parcelProducts, parcelProducts.length, MaintenanceProductInfo[].class);
		this.check = in.readInt();
	}

	public MaintenanceInfo(JSONObject jo) {
		try {
			this.matId = jo.getInt("id");
			this.name = jo.getString("name");
			// products is read before check, so a missing or non-array productlist throws here and
			// leaves check at 0.
			this.products = parseProductList(jo.getJSONArray("productlist"));
			this.check = jo.getInt("check");
		} catch (Exception e) {
		}
	}

	/**
	 * Assigns this.products as well as returning it, so the caller's assignment stores the same
	 * array. An empty array returns null. An element that raises JSONException leaves a null slot
	 * while the rest still parse, so three entries with a bad middle one give [p0, null, p2].
	 */
	private MaintenanceProductInfo[] parseProductList(JSONArray jarr) {
		if (jarr != null && jarr.length() > 0) {
			this.products = new MaintenanceProductInfo[jarr.length()];
			int len = jarr.length();
			for (int i = 0; i < len; i++) {
				try {
					this.products[i] = new MaintenanceProductInfo(jarr.getJSONObject(i));
				} catch (JSONException e) {
				}
			}
			return this.products;
		}

		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.matId);
		out.writeString(this.name);
		out.writeParcelableArray(this.products, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		out.writeInt(this.check);
	}

	public static final Parcelable.Creator<MaintenanceInfo> CREATOR = new Parcelable.Creator<MaintenanceInfo>() {
		public MaintenanceInfo createFromParcel(Parcel in) {
			return new MaintenanceInfo(in);
		}

		public MaintenanceInfo[] newArray(int size) {
			return new MaintenanceInfo[size];
		}
	};

	public MaintenanceProductInfo[] getProducts() {
		return products;
	}

	public void setProducts(MaintenanceProductInfo[] products) {
		this.products = products;
	}

	public int getMatId() {
		return matId;
	}

	public void setMatId(int matId) {
		this.matId = matId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}

}
