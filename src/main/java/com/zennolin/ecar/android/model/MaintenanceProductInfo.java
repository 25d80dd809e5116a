/*
 * Holds one maintenance product parsed from JSON and can be sent between screens as a Parcelable.
 * The JSON constructor fills four fields; writeToParcel and the private Parcel constructor copy
 * them in the same order.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Product of a maintenance item's "productlist". price and fee are in cents.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class MaintenanceProductInfo implements Parcelable {
	private int productId;
	private String name;
	private int price;
	private int fee;

	public MaintenanceProductInfo(JSONObject jo) {
		try {
			this.productId = jo.getInt("id");
			this.name = jo.getString("name");
			// price and fee are kept as separate cent values; 12000 and 3000 stand for 120.00 and
			// 30.00.
			this.price = jo.getInt("price");
			this.fee = jo.getInt("fee");
		} catch (Exception e) {
		}
	}

	private MaintenanceProductInfo(Parcel in) {
		// Must mirror writeToParcel's order (int, string, int, int); swapping price and fee on one
		// side would swap them after every transfer without any error.
		this.productId = in.readInt();
		this.name = in.readString();
		this.price = in.readInt();
		this.fee = in.readInt();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.productId);
		out.writeString(this.name);
		out.writeInt(this.price);
		out.writeInt(this.fee);
	}

	/**
	 * The static CREATOR is what Parcel calls to rebuild single objects and typed arrays.
	 */
	public static final Parcelable.Creator<MaintenanceProductInfo> CREATOR = new Parcelable.Creator<MaintenanceProductInfo>() {
		public MaintenanceProductInfo createFromParcel(Parcel in) {
			return new MaintenanceProductInfo(in);
		}

		public MaintenanceProductInfo[] newArray(int size) {
			return new MaintenanceProductInfo[size];
		}
	};

	public int getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public int getFee() {
		return fee;
	}
}
