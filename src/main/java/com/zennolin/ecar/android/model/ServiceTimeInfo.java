/*
 * Holds one bookable time parsed from JSON and can be passed between screens as a Parcelable. Both
 * strings are kept exactly as given and are never parsed into dates.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Bookable hour of a store's "timelist": sdate is yyyyMMdd, stime is HHmm.
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class ServiceTimeInfo implements Parcelable {
	private String sdate;
	private String stime;

	public ServiceTimeInfo(JSONObject jo) {
		try {
			this.sdate = jo.getString("sdate");
			// A missing "sdate" stops parsing here, leaving stime null as well.
			this.stime = jo.getString("stime");
		} catch (Exception e) {
		}
	}

	private ServiceTimeInfo(Parcel in) {
		// The two strings must be read in the order writeToParcel writes them, or date and time
		// would swap without any error.
		this.sdate = in.readString();
		this.stime = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.sdate);
		out.writeString(this.stime);
	}

	/**
	 * The static CREATOR is what Parcel uses to rebuild instances.
	 */
	public static final Parcelable.Creator<ServiceTimeInfo> CREATOR = new Parcelable.Creator<ServiceTimeInfo>() {
		public ServiceTimeInfo createFromParcel(Parcel in) {
			return new ServiceTimeInfo(in);
		}

		public ServiceTimeInfo[] newArray(int size) {
			return new ServiceTimeInfo[size];
		}
	};

	public String getSdate() {
		return sdate;
	}

	public String getStime() {
		return stime;
	}
}
