/*
 * Shows one store on a Baidu map. Its name, address and "lat"/"lng" text come as intent extras
 * from the store list or detail page. When both coordinates are present, they are parsed to
 * doubles; the map is zoomed, centred on them, and its location marker is placed there. Name and
 * address are shown as labelled text either way. A device location request then starts, but its
 * callbacks ignore the result.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valnovia.location.MyLocationBase;
import com.valnovia.location.NetworkLocation;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.R;

public class WashStoreMapActivity extends Activity {

	private String name;
	private String addr;
	private String lat;
	private String lng;
	private MapView mapView;
	private BaiduMap map;
	private TextView txtShopName;
	private TextView txtShopAddr;
	private TextView txtfanhui;
	private TextView tvTitle;
	private TextView btThers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wash_store_map);
		Ct_intiTopTitle();
		CT_findById();
	}

	private void Ct_intiTopTitle() {
		txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("门店地图");
		btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
	}

	private void CT_findById() {
		mapView = (MapView) findViewById(R.id.mapView);
		txtShopName = (TextView) findViewById(R.id.txtShopName);
		txtShopAddr = (TextView) findViewById(R.id.txtShopAddr);
		Intent it = getIntent();
		if (null != it) {
			name = it.getStringExtra("name");
			addr = it.getStringExtra("address");
			lat = it.getStringExtra("lat");
			lng = it.getStringExtra("lng");
			// Double.valueOf throws on text it cannot parse; the empty catch leaves the map at its
			// default view while the labels below are still set.
			try {
				if (!StringHelper.isNullOrEmpty(lat)
						&& !StringHelper.isNullOrEmpty(lng)) {
					showLocation(Double.valueOf(lat), Double.valueOf(lng), addr,
							50f);
				}
			} catch (Exception e) {

			}
			// A missing extra shows as the text "null" after the label.
			txtShopName.setText("服务提供商：" + name);
			txtShopAddr.setText("地址：" + addr);
		}
		getLocation();
	}

	/**
	 * Zooms by 17 and then animates to a status built from the current one with only the target
	 * changed. It then shows the location marker at the store's coordinates, with the given
	 * accuracy radius (50 from the caller) and a fixed direction of 100.
	 */
	private void showLocation(double latitude, double longitude,
			String location, float radius) {

		map = mapView.getMap();
		map.animateMapStatus(MapStatusUpdateFactory.zoomBy(17.0f));
		LatLng llText = new LatLng(latitude, longitude);
		MapStatus ms = new MapStatus.Builder(map.getMapStatus()).target(
				llText).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(ms);
		map.animateMapStatus(mapStatusUpdate);
		map.setMyLocationEnabled(true);
		MyLocationData locData = new MyLocationData.Builder().accuracy(radius)
				.direction(100.0f).latitude(latitude).longitude(longitude).build();
		map.setMyLocationData(locData);
	}

	/**
	 * Both callbacks are empty, so the location found here is not used by this screen.
	 */
	private void getLocation() {
		MyLocationBase locBase = new MyLocationBase(this,
				new NetworkLocation.LocationCallback() {
					@Override
					public void locationChanged(double latitude,
							double longitude, String response) {

					}

					@Override
					public void locationDataArrived(double latitude,
							double longitude, String location, float radius,
							float derect, String[] detailItems) {
					}
				});
		locBase.getLocation();
	}

}
