/*
 * Holds one review parsed from JSON and can be sent between screens as a Parcelable. The JSON
 * constructor fills the three string fields, and writeToParcel with the private Parcel constructor
 * carry them across in a fixed order.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Review of a store's "comlist".
 * Keys are read in order; the first missing one ends parsing and later fields keep their defaults.
 */
public class CommentInfo implements Parcelable {
	private String headimg;
	private String username;
	private String content;

	public CommentInfo(JSONObject jo) {
		try {
			this.headimg = jo.getString("headimg");
			this.username = jo.getString("username");
			this.content = jo.getString("content");
		} catch (Exception e) {
		}
	}

	private CommentInfo(Parcel in) {
		// Reads the strings in the exact order writeToParcel writes them; since all three are
		// strings, a mismatch would swap values without any error.
		this.headimg = in.readString();
		this.username = in.readString();
		this.content = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.headimg);
		out.writeString(this.username);
		out.writeString(this.content);
	}

	/**
	 * The static CREATOR is how Parcel rebuilds instances and typed arrays, so it has to keep this
	 * name and stay public.
	 */
	public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
		public CommentInfo createFromParcel(Parcel in) {
			return new CommentInfo(in);
		}

		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}
	};

	public String getHeadimg() {
		return headimg;
	}

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}
}
