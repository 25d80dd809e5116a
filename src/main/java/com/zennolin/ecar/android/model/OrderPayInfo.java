/*
 * Holds one payment line parsed from JSON and can be passed between screens as a Parcelable. The
 * JSON and Parcel constructors both fill the same two fields.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Payment line of an order's "paydetail". price is in cents.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class OrderPayInfo implements Parcelable {
	private String name;
	private int price;

	public OrderPayInfo(JSONObject jo) {
		try {
			this.name = jo.getString("name");
			// A missing "name" stops parsing before this line, leaving price at 0 cents.
			this.price = jo.getInt("price");
		} catch (Exception e) {
		}
	}

	private OrderPayInfo(Parcel in) {
		// Reads in writeToParcel's order, string and then int; the two must change together.
		this.name = in.readString();
		this.price = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.name);
		out.writeInt(this.price);
	}

	/**
	 * Parcel uses this static CREATOR to rebuild instances and typed arrays.
	 */
	public static final Parcelable.Creator<OrderPayInfo> CREATOR = new Parcelable.Creator<OrderPayInfo>() {
		public OrderPayInfo createFromParcel(Parcel in) {
			return new OrderPayInfo(in);
		}

		public OrderPayInfo[] newArray(int size) {
			return new OrderPayInfo[size];
		}
	};

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}
}
