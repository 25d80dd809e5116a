/*
 * Wraps a Baidu LocationClient to get one fix with address details and pass it to a
 * NetworkLocation.LocationCallback. init must run first to create and configure the client.
 * requestLocation then starts the client if needed and asks for a fix. The listener stops the
 * client as soon as a fix arrives, so each request yields about one report.
 */
package com.valnovia.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MyBdLocation {


	Context context;
	MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient lc;
	private NetworkLocation.LocationCallback cb;
	
	public MyBdLocation(Context cxt, NetworkLocation.LocationCallback callback){
		this.context = cxt;
		this.cb = callback;
	}
	
	public void init(){
		lc = new LocationClient(context);
		lc.registerLocationListener(myListener);
		if(lc == null){
			cb.locationChanged(-1, -1, "");
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Coordinates come as bd09ll with full address data, GPS allowed and a 1000 ms scan span.
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.SetIgnoreCacheException(true);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setLocationNotify(true);
		lc.setLocOption(option);
	}
	
    /**
     * 停止服务
     */
    public void stop(){
    	// Needs init to have run, because lc is null before that.
    	lc.stop();
    }
    
    /**
     * 启动定位服务并发起定位请求
     * @return 定位请求的返回值，客户端不存在时为99
     */
    public int requestLocation(){
    	// 99 is returned when there is no client; otherwise the result is whatever
    	// LocationClient.requestLocation returns.
    	int is = 99;
    	if(lc != null){
    		if (lc.isStarted()) {
				is = lc.requestLocation();
			} else {
				lc.start();
				is = lc.requestLocation();
			}
    	}
    	return is;
    }
    
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A missing fix is reported as latitude and longitude -1 with an empty address, and,
            // where the second callback is used, accuracy and direction -1 with no address parts.
            if (location == null||cb==null){
            	if (cb != null) {
            		cb.locationChanged(-1, -1, "");
            		cb.locationDataArrived(-1, -1, "", -1, -1, null);
            	}
            	return;
            }
            // Stopping here turns the periodic scan into a single fix per request.
            if(lc !=null && lc.isStarted() == true){
            	lc.stop();
            }
            
             // Example: address "X", province "P" and city "C" give "X,P,C"; with no address
             // string the text stays empty.
             String s = location.getAddrStr() == null?"":location.getAddrStr();
             if(location.getAddrStr() != null){
            	 s += "," +
 	            		location.getProvince() + "," +
 	            		location.getCity();
             }
             cb.locationChanged(location.getLatitude(), location.getLongitude(), s);
             cb.locationDataArrived(location.getLatitude(), location.getLongitude(), 
            		 s, location.getRadius(), location.getDirection(), new String[]{location.getProvince()
            																		,location.getCity()
            																		,location.getStreet()});
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
