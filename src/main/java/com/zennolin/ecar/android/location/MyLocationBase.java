/*
 * Builds and initialises a Baidu-backed MyBdLocation as soon as it is constructed, so getLocation
 * can request a fix right away. Results arrive through the callback passed in, not through
 * getLocation's return value, which is only the request status (99 when no client exists).
 */
package com.zennolin.ecar.android.location;

import android.content.Context;

public class MyLocationBase {
	
	public static final String ACTION_BC_POSCHANGED = "com.xzls.friend91.action.pos_changed";
	public static final String CURRENT_LNG = "CURRENT_LNG";
	public static final String CURRENT_LAT = "CURRENT_LAT";
	private MyBdLocation bdLocation = null;
	
	private Context cxt;
	private NetworkLocation.LocationCallback locCallback;
	// 用于收集移动设备定位相关信息
	public MyLocationBase(Context context, NetworkLocation.LocationCallback cb){
		
		this.cxt = context;
		locCallback = cb;
		
		bdLocation = new MyBdLocation(cxt, locCallback);
		bdLocation.init();
		
	}
	
	public int getLocation(){
		int errorcode = 99;
		if(bdLocation != null){
			errorcode = bdLocation.requestLocation(); 
		}
		return errorcode;
	}
}
