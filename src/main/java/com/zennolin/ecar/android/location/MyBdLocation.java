/*
 * Wraps a Baidu LocationClient to produce a single fix on demand. init builds and configures the
 * client, and requestLocation starts it if needed and asks for a location. The inner listener
 * stops the client on the first result and hands that result to the
 * NetworkLocation.LocationCallback. init must run before requestLocation or stop, because lc is
 * null until then and requestLocation returns 99.
 */
package com.zennolin.ecar.android.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 *  百度地图定位包装类
 */
public class MyBdLocation {

	private LocationClient lc;
	MyLocationListenner myListener = new MyLocationListenner();
	Context context;
	private NetworkLocation.LocationCallback cb;
	/**
	 * Description: 百度地图包装类，构造函数
	 * @param cxt
	 * @param callback
	 */
	public MyBdLocation(Context cxt, NetworkLocation.LocationCallback callback) {
		context = cxt;
		cb = callback;
	}
	
	public void init(){
		
		//创建百度地图实例
		lc = new LocationClient(context);
		//注册监听函数
		lc.registerLocationListener(myListener);
		if(lc==null){
			cb.locationChanged(-1, -1, "");
		}
		//设置定位图层配置信息 
		LocationClientOption option = new LocationClientOption();  
        option.setOpenGps(true);// 打开gps  
        option.setAddrType("all");
        option.setCoorType("bd09ll"); // 设置坐标类型  
        // Scan span is in milliseconds, so a started client would report every second; the
        // listener stops it after the first fix, and requestLocation starts it again.
        option.setScanSpan(1000);   
        option.SetIgnoreCacheException(true);
        option.setIsNeedAddress(true);  // 设置是否需要地址信息，默认为无地址  
        option.setNeedDeviceDirect(true);  // 设置是否需要设备方向结果  
        option.setLocationNotify(true);  // 设置是否当GPS有效时按照1S/1次频率输出GPS结果  
        
        lc.setLocOption(option);  
	}
	
	public class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if(location!=null && cb != null){
				
				if(lc!=null && lc.isStarted()){
					lc.stop();
				}
				
				String locstr = "";
				if(location.getAddrStr() == null){
					locstr = "";
				}else{
					locstr = location.getAddrStr();
				}
				// Builds "address,province,city", e.g. "X,P,C" when the address is X; with no
				// address text the whole string is empty.
				locstr = (location.getAddrStr()==null)?	"" :		(locstr  + "," +location.getProvince() + "," +location.getCity());
 
				cb.locationChanged(location.getLatitude(), location.getLongitude(), locstr);
				
				// Details are ordered province, city, street.
				String[] addrs = new String[]{ location.getProvince(), location.getCity(), location.getStreet()};
				cb.locationDataArrived(location.getLatitude(), location.getLongitude(), locstr, location.getRadius(), location.getDirection(), addrs);
				 
			}else{
				// A null location reports -1 for both coordinates and an empty address;
				// locationDataArrived also gets -1 radius and direction with null details.
				cb.locationChanged(-1, -1, "");
				cb.locationDataArrived(-1, -1, "", -1, -1, null);
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
			

		}
	}
		
	public void stop() {
		lc.stop();
	}

	public int requestLocation(){
		int errorcode = 99;
		if(lc!=null){
			if(!lc.isStarted()){
				lc.start();
			}
			
			errorcode = lc.requestLocation();
		}
		
		return errorcode;
		
	}
}
