/*
 * Builds and initialises a MyBdLocation in the constructor, so the Baidu client is configured
 * before getLocation is called. getLocation only forwards the request. Results come back through
 * the callback given to the constructor, and 99 signals that no location object exists.
 */
package com.valnovia.location;

import android.content.Context;

public class MyLocationBase {
	
	public static final String CURRENT_LAT = "CURRENT_LAT"; 
	public static final String CURRENT_LNG = "CURRENT_LNG";
	public static final String ACTION_BC_POSCHANGED = "com.xzls.friend91.action.pos_changed";
	
	private NetworkLocation.LocationCallback locCallback; 
	private MyBdLocation bdLocation = null;
	private Context cxt;
	
	public MyLocationBase(Context context, NetworkLocation.LocationCallback cb){
		this.cxt = context;
		this.locCallback = cb;
		this.bdLocation = new MyBdLocation(cxt, locCallback);
		this.bdLocation.init();
	}

	public int getLocation(){ 
		int ret = 99;
		if (bdLocation != null) {
			ret = bdLocation.requestLocation();
		}
		return ret;
	}
}
