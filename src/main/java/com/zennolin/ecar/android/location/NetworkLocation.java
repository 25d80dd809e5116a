/*
 * Gets coarse positions from Android's network provider and reports them through locationChanged
 * with an empty address; getLocation separately turns coordinates into address text with Geocoder.
 * requestNetworkLocation subscribes the single locationListener field and at once reports the last
 * known fix, if there is one. removeNetworkLocation unsubscribes that same instance, so both calls
 * must go to one object.
 */
package com.zennolin.ecar.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * NetworkLocation类，用于获取网络定位
 */
public class NetworkLocation  {
	private Context context;
	private LocationCallback locaCallback;

	public NetworkLocation(Context context, LocationCallback cb) {
		this.context = context;
		this.locaCallback = cb;
	}

	/**
	 * 请求获取网络定位
	 */
	public void requestNetworkLocation() {
		// The update request below needs location permission, else SecurityException, and a
		// calling thread with a Looper because no Looper is passed.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	
		// 通过网络来获取地理位置
		String provider = LocationManager.NETWORK_PROVIDER;
		// 最短更新间隔60秒，最小移动距离100米
		locationManager.requestLocationUpdates(provider, 60000, 100, locationListener);

		// Null when the provider has no cached fix; then nothing is reported until the listener
		// fires.
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			locaCallback.locationChanged(latitude, longitude, "");

		}
	}

	/**
	 * 停止网络定位: removes the listener that requestNetworkLocation registered.
	 */
	public void removeNetworkLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(locationListener);
	}

	private LocationListener locationListener = new LocationListener() {
		// 当地理位置发生改变时，触发此方法
		@Override
		public void onLocationChanged(Location location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			locaCallback.locationChanged(latitude, longitude, "");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
	
	
	/**
	 * NetworkLocation calls only locationChanged; MyBdLocation calls both, and locationDataArrived
	 * adds accuracy radius, direction and province, city, street details.
	 */
	public interface LocationCallback{
		public void locationChanged(double lat, double lng, String loc);
		
		public void locationDataArrived(double lat, double lng, String loc, float radius, float degree,
				 String[] detailsArr);
				
	}

	/**
	 * 得到位置信息
	 * @param lat
	 * @param lng
	 * @return
	 */
	public String getLocation(double lat, double lng) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			// Asks for at most one address. Each address found adds up to three of its lines, each
			// followed by a space, then a newline: lines A and B give "A B \n". No result gives an
			// empty string.
			List<Address> list = geocoder.getFromLocation(lat, lng, 1);
			StringBuilder sb = new StringBuilder();
			for (Address ad : list) {

				StringBuilder ssb = new StringBuilder();
				// Up to three address lines, only those the address has.
				for (int i = 0; i < 3 && i <= ad.getMaxAddressLineIndex(); i++) {
					sb.append(ad.getAddressLine(i)).append(" ");
				}
				sb.append(ssb.toString() + "\n");
			}
			return sb.toString();
		} catch (Exception e) {
			// On any failure the exception message, possibly null, is returned in place of an
			// address.
			return e.getMessage();
		}
	}
}
