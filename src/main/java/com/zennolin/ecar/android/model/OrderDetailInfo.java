/*
 * Holds one order line parsed from JSON and can be passed between screens as a Parcelable. The
 * JSON constructor fills three fields, and the Parcel constructor and writeToParcel carry them in
 * one fixed order.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Item of an order's "itemdetail". price and fee are in cents.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class OrderDetailInfo implements Parcelable {
	private String name;
	private int price;
	private int fee;

	public OrderDetailInfo(JSONObject jo) {
		try {
			this.name = jo.getString("name");
			this.price = jo.getInt("price");
			// fee is read last, so a reply missing "price" leaves both price and fee at 0.
			this.fee = jo.getInt("fee");
		} catch (Exception e) {
		}
	}

	private OrderDetailInfo(Parcel in) {
		// Must read in writeToParcel's order: string, then int, then int.
		this.name = in.readString();
		this.price = in.readInt();
		this.fee = in.readInt();
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.name);
		out.writeInt(this.price);
		out.writeInt(this.fee);
	}

	/**
	 * The static CREATOR lets Parcel rebuild instances through the private constructor.
	 */
	public static final Parcelable.Creator<OrderDetailInfo> CREATOR = new Parcelable.Creator<OrderDetailInfo>() {
		public OrderDetailInfo createFromParcel(Parcel in) {
			return new OrderDetailInfo(in);
		}

		public OrderDetailInfo[] newArray(int size) {
			return new OrderDetailInfo[size];
		}
	};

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
