/*
 * Models an order built from a JSON object, with nested item and payment arrays, and passes it
 * through a Parcel. The JSON constructor fills the scalar fields and hands the nested arrays to
 * parseItemList and parsePayList, which also write the instance fields directly. The private
 * Parcel constructor must read every field in exactly the order writeToParcel writes it: the
 * eleven leading values, then the two parcelable arrays, then the five trailing ints. Reordering
 * only one side shifts every later read.
 */
package com.zennolin.ecar.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Parcelable {
	public static final String ID = "_id";
	public static final String ORDERID = "id";
	public static final String ORDERNO = "orderno";
	public static final String TOTALMOUNT = "totalamount";
	public static final String PAYAMOUNT = "payamount";
	public static final String STORENAME = "storename";
	public static final String CARNAME = "carname";
	public static final String PLATENUMBER = "platenumber";
	public static final String MOBILE = "mobile";
	public static final String INVOICETITLE = "invoicetitle";
	public static final String EXPDATE = "expdate";
	public static final String ADDRESS = "address";
	public static final String SERVICETYPE = "servicetype";
	public static final String ORDRSTATUS = "orderstatus";
	public static final String PAYBTN = "paybtn";
	public static final String CANCELBTN = "cancelbtn";
	public static final String COMMENTBTN = "commentbtn";
	public static final String ITEMDETAIL = "itemdetail";
	public static final String PAYDETAIL = "paydetail";
	
	private int orderId ;
	private String orderno;
	/**
	 * Amounts are whole ints read with getInt, so a fractional JSON value such as 12.5 would be
	 * stored as 12.
	 */
	private int totalamount;
	private int payamount;
	private String storename;
	private String carname;
	private String platenumber;
	private String mobile;
	private String invoicetitle;
	private String expdate;
	private String address;
	private int servicetype;
	private int orderstatus;
	private int paybtn;
	private int cancelbtn;
	private int commentbtn;
	private OrderDetailInfo[] itemDetails;
	private OrderPayInfo[] payDetails;
	
	public OrderInfo(){
		
	}
	/**
	 * Every read must match the type and position of the corresponding write, or each following
	 * field picks up the wrong bytes.
	 */
	private OrderInfo(Parcel in){
		orderId = in.readInt();
	
		orderno = in.readString();
		totalamount = in.readInt();
		payamount = in.readInt();
		storename = in.readString();
		carname = in.readString();
		platenumber = in.readString();
		mobile = in.readString();
		invoicetitle = in.readString();
		expdate = in.readString();
        address = in.readString();
        // readParcelableArray returns a plain Parcelable[], so copy into the typed array
        Parcelable[] items = in.readParcelableArray(OrderDetailInfo.class.getClassLoader());
        // Arrays.copyOf with OrderDetailInfo[].class throws ArrayStoreException if any element is
        // not an OrderDetailInfo. Null slots copy through unchanged.
        itemDetails = items == null ? null : Arrays.copyOf(items, items.length, OrderDetailInfo[].class);
        Parcelable[] pays = in.readParcelableArray(OrderPayInfo.class.getClassLoader());
        payDetails = pays == null ? null : Arrays.copyOf(pays, pays.length, OrderPayInfo[].class);
        servicetype = in.readInt();
        orderstatus = in.readInt();
		paybtn = in.readInt();
		cancelbtn = in.readInt();
		commentbtn = in.readInt();
	}
	
	/**
	 * All fields are read in order under one shared catch, so the first missing or mistyped key
	 * stops parsing. For example, if "storename" is absent, orderId, orderno, totalamount and
	 * payamount are set, but storename and every later field keep their defaults of null or 0.
	 */
	public OrderInfo(JSONObject jo){
		try {
			orderId = jo.getInt(ORDERID);
			orderno = jo.getString(ORDERNO);
			totalamount = jo.getInt(TOTALMOUNT);
			payamount = jo.getInt(PAYAMOUNT);
			storename = jo.getString(STORENAME);
			carname = jo.getString(CARNAME);
			platenumber = jo.getString(PLATENUMBER);
			mobile = jo.getString(MOBILE);
			invoicetitle = jo.getString(INVOICETITLE);
			expdate = jo.getString(EXPDATE);
			address = jo.getString(ADDRESS);
			// When the key is absent, the array becomes empty rather than null. A present value
			// that is not an array throws and ends the constructor.
			itemDetails = jo.has(ITEMDETAIL)?parseItemList(jo.getJSONArray(ITEMDETAIL)):new OrderDetailInfo[0];
			payDetails = jo.has(PAYDETAIL)?parsePayList(jo.getJSONArray(PAYDETAIL)):new OrderPayInfo[0];
			servicetype = jo.getInt(SERVICETYPE);
			orderstatus = jo.getInt(ORDRSTATUS);
			paybtn = jo.getInt(PAYBTN);
			cancelbtn = jo.getInt(CANCELBTN);
			commentbtn = jo.getInt(COMMENTBTN);
		} catch (Exception e) {
	
		}
	}
	
	/**
	 * Returns a new array sized to jarr and also assigns it to payDetails. An element whose
	 * getJSONObject call fails leaves its slot null, so a three-entry array with a bad second
	 * entry yields [info, null, info]. Null or empty input gives a zero-length array.
	 */
	private OrderPayInfo[] parsePayList(JSONArray jarr) {
		if(jarr !=null && jarr.length()>0){
			payDetails = new OrderPayInfo[jarr.length()];
			for(int i=0 ,len=jarr.length();i<len;i++){
				try {
					payDetails[i] = new OrderPayInfo(jarr.getJSONObject(i));
				} catch (JSONException e) {
					continue;
				}
			}
			return payDetails;
		}
		return new OrderPayInfo[0];
	}
	/**
	 * Uses the same approach for items, filling itemDetails in place as it goes.
	 */
	private OrderDetailInfo[] parseItemList(JSONArray jarr) {
		if(jarr !=null && jarr.length()>0){
			itemDetails = new OrderDetailInfo[jarr.length()];
			for(int i=0 ,len=jarr.length();i<len;i++){
				try {
					itemDetails[i] = new OrderDetailInfo(jarr.getJSONObject(i));
				} catch (JSONException e) {
					continue;
				}
			}
			return itemDetails;
		}
		return new OrderDetailInfo[0];
	}
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(orderId);
		
		out.writeString(orderno);
		out.writeInt(totalamount);
		out.writeInt(payamount);
		out.writeString(storename);
		out.writeString(carname);
		out.writeString(platenumber);
		out.writeString(mobile);
		out.writeString(invoicetitle);
		out.writeString(expdate);
        out.writeString(address);
        // The flag is passed to each element's writeToParcel. Null slots left by the list parsers
        // are written as nulls and come back as null.
        out.writeParcelableArray(itemDetails, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        out.writeParcelableArray(payDetails, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // The five int fields come after the arrays here, matching their position in the parcel
        // constructor rather than their declaration order.
        out.writeInt(servicetype);
        out.writeInt(orderstatus);
		out.writeInt(paybtn);
		out.writeInt(cancelbtn);
		out.writeInt(commentbtn);
	}

	/**
	 * Android calls createFromParcel to rebuild an OrderInfo, and newArray to allocate typed
	 * arrays of them.
	 */
	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
		@Override
		public OrderInfo createFromParcel(Parcel in) {

			return new OrderInfo(in);
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};
	
	/**
	 * Returns the stored array itself, so changes a caller makes to its elements show up in this
	 * object.
	 */
	public OrderDetailInfo[] getItemDetails() {
		return itemDetails;
	}
	public void setItemDetails(OrderDetailInfo[] itemDetails) {
		this.itemDetails = itemDetails;
	}
	public OrderPayInfo[] getPayDetails() {
		return payDetails;
	}
	public void setPayDetails(OrderPayInfo[] payDetails) {
		this.payDetails = payDetails;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public int getTotalamount() {
		return totalamount;
	}
	public void setTotalamount(int totalamount) {
		this.totalamount = totalamount;
	}
	public int getPayamount() {
		return payamount;
	}
	public void setPayamount(int payamount) {
		this.payamount = payamount;
	}
	public String getStorename() {
		return storename;
	}
	public void setStorename(String storename) {
		this.storename = storename;
	}
	public String getCarname() {
		return carname;
	}
	public void setCarname(String carname) {
		this.carname = carname;
	}
	public String getPlatenumber() {
		return platenumber;
	}
	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getInvoicetitle() {
		return invoicetitle;
	}
	public void setInvoicetitle(String invoicetitle) {
		this.invoicetitle = invoicetitle;
	}
	public String getExpdate() {
		return expdate;
	}
	public void setExpdate(String expdate) {
		this.expdate = expdate;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getServicetype() {
		return servicetype;
	}
	public void setServicetype(int servicetype) {
		this.servicetype = servicetype;
	}
	public int getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}
	public int getPaybtn() {
		return paybtn;
	}
	public void setPaybtn(int paybtn) {
		this.paybtn = paybtn;
	}
	public int getCancelbtn() {
		return cancelbtn;
	}
	public void setCancelbtn(int cancelbtn) {
		this.cancelbtn = cancelbtn;
	}
	public int getCommentbtn() {
		return commentbtn;
	}
	public void setCommentbtn(int commentbtn) {
		this.commentbtn = commentbtn;
	}

}
