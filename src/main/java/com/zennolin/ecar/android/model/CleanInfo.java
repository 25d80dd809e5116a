/*
 * Holds one wash item parsed from JSON and can be sent between screens as a Parcelable. The JSON
 * constructor fills it on first parse; writeToParcel and the private Parcel constructor carry the
 * same three fields across.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Wash item of a store's "cleanlist". price is in cents.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class CleanInfo implements Parcelable {
	private int cleanId;
	private String name;
	private int price;

	public CleanInfo(JSONObject jo) {
		try {
			this.cleanId = jo.getInt("id");
			this.name = jo.getString("name");
			this.price = jo.getInt("price");
		} catch (Exception e) {
		}
	}

	/**
	 * Reads in the same order writeToParcel writes (int, string, int); changing one order without
	 * the other mixes up the fields.
	 */
	private CleanInfo(Parcel in) {
		this.cleanId = in.readInt();
		this.name = in.readString();
		this.price = in.readInt();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.cleanId);
		out.writeString(this.name);
		out.writeInt(this.price);
	}

	/**
	 * Parcel uses this static CREATOR to rebuild instances, which is why the Parcel constructor
	 * can stay private.
	 */
	public static final Parcelable.Creator<CleanInfo> CREATOR = new Parcelable.Creator<CleanInfo>() {
		public CleanInfo createFromParcel(Parcel in) {
			return new CleanInfo(in);
		}

		public CleanInfo[] newArray(int size) {
			return new CleanInfo[size];
		}
	};

	public int getCleanId() {
		return cleanId;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}
}
