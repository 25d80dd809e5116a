/*
 * Gets coordinates from Android's network location provider and turns coordinates into address
 * text with Geocoder. Fixes are sent to the LocationCallback given at construction.
 * requestNetworkLocation registers the listener and reports any last known fix at once, and
 * removeNetworkLocation unregisters that same listener. getLocation is separate and synchronous:
 * it returns text rather than using the callback.
 */
package com.valnovia.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

public class NetworkLocation {

	private Context context;
	private LocationCallback locaCallback;

	public NetworkLocation(Context context, LocationCallback callback) {
		this.context = context;
		this.locaCallback = callback;
	}

	/**
	 * 查询位置
	 */
	public String getLocation(double latitude, double longitude) {
		// Geocoder output follows the device's default locale.
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		try {
			// Asks for at most one address. Its first three address lines (those it has) are joined
			// by spaces and end with a newline.
			List<Address> list = gc.getFromLocation(latitude, longitude, 1);
			StringBuilder sb = new StringBuilder();
			for (Address ad : list) {
				StringBuilder ssb = new StringBuilder();
				for (int i = 0; i < 3 && i <= ad.getMaxAddressLineIndex(); i++) {
					sb.append(ad.getAddressLine(i)).append(" ");
				}
				sb.append(ssb + "\n");
			}
			return sb.toString();
		} catch (Exception e) {
			// On any failure the exception message is returned in place of an address, so a caller
			// cannot tell an error from a result by its type.
			return e.getMessage();
		}
	}

	/**
	 * 使用LocationListener侦听网络位置变化
	 */
	public void requestNetworkLocation() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Updates come at most every 60000 ms and only after 100 m of movement; locationListener
		// receives them until removeNetworkLocation runs.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 60000, 100, locationListener);
		// The last known network fix, if there is one, is reported at once so callers need not
		// wait for the first update.
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			locaCallback.locationChanged(latitude, longitude, "");
		}
	}

	/**
	 * Stops the updates that requestNetworkLocation started, once the caller is done with them.
	 */
	public void removeNetworkLocation() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Works only because it passes the same listener instance that requestLocationUpdates
		// registered.
		locationManager.removeUpdates(locationListener);
	}

	private LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			// 当位置发生变化时
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// The address text is always empty here, because fixes from this listener are not
			// geocoded.
			locaCallback.locationChanged(latitude, longitude, "");
		}

		// Provider and status changes are ignored; only fixes are forwarded.
		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * Implemented by callers to receive fixes: locationChanged carries coordinates and an address
	 * string, and locationDataArrived adds accuracy, direction and the address split into parts.
	 */
	public interface LocationCallback {
		void locationChanged(double latitude, double longitude, String rs);

		/**
		 * @param address 省，市，街道
		 */
		void locationDataArrived(double latitude, double longitude,
				String addrStr, float accuracy, float direction,
				String[] address);
	}
}
