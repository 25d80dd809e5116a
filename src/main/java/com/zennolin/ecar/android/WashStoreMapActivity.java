/*
 * Shows a store's position on a Baidu map along with its name and address, using coordinate
 * strings from the launching Intent. At the same time it starts a location lookup whose result is
 * handed to UserService. If the coordinates are empty or fail to parse, the map is left unchanged
 * but the name and address labels are still filled.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zennolin.ecar.android.location.MyLocationBase;
import com.zennolin.ecar.android.location.NetworkLocation;
import com.zennolin.ecar.android.model.dal.UserService;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.StringHelper;

public class WashStoreMapActivity extends Activity {

	private MainTitle mainTitle;
	private MapView mapView;
	private TextView txtShopName;
	private TextView txtShopAddr;
	
	/**
	 * Set by showLocation, so it stays null when no valid coordinates were given.
	 */
	private BaiduMap map;

	private String name;
	private String addr;
	private String lat;
	private String lng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wash_store_map);
		
		initCtrls();
	}

	private void initCtrls()
	{
		this.mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		this.mapView=(MapView)findViewById(R.id.mapView);
		this.txtShopName=(TextView)findViewById(R.id.txtShopName);
		this.txtShopAddr=(TextView)findViewById(R.id.txtShopAddr);
		
		
		
		Intent intent=getIntent();
		
		//////////////////////////////////////////标题////////////////////////////////////////
		this.mainTitle.setTitleText("门店地图");
		this.mainTitle.HideThers();
		
		//////////////////////////地址及门店名称////////////////////////////////////////////////////
		if(intent!=null)
		{
			name=intent.getStringExtra("name");
			addr=intent.getStringExtra("address");
			lat=intent.getStringExtra("lat");
			lng=intent.getStringExtra("lng");
			
			//坐标无法解析时不显示位置
			try
			{
				// Double.valueOf throws on unparsable text. The empty catch then skips the map,
				// but the labels below are still set.
				if(
						!StringHelper.isNullOrEmpty(lat)&&
						!StringHelper.isNullOrEmpty(lng)
						)
				{
					showLocation(Double.valueOf(lat),Double.valueOf(lng),addr,50.0f);
				}
			}
			catch(Exception ex)
			{
				
			}
			// A null name or address shows as the text null after its prefix.
			txtShopName.setText("服务提供商："+name);
			txtShopAddr.setText("地址："+addr);
		}
		
		//开启获取当前位置
		getLocation();
	}
	
	private void showLocation(double latitude,double longitude,String location,float radius)
	{
		// The map is zoomed by 17 first and then animated to a status centred on the store, which
		// is built from the current map status.
		map=mapView.getMap();
		//设置缩放级别
		map.animateMapStatus(MapStatusUpdateFactory
				.zoomBy(17f));
		//使用maperview显示传递过来的位置
		LatLng position=new LatLng(latitude,longitude);  
		
		MapStatus ms = new MapStatus.Builder(map.getMapStatus()).target(position).build();  
		map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
		
		//在地图上显示定位的位置
		map.setMyLocationEnabled(true);
		// The store position is drawn as the my-location marker, with radius as its accuracy
		// circle (50 from the caller) and a fixed direction of 100.
		MyLocationData locData = new MyLocationData.Builder()
	    .accuracy(radius)
	    .direction(100)   //设定图标方向  
	    .latitude(latitude)  
	    .longitude(longitude)  
	    .build();  
		map.setMyLocationData(locData);	    
	}
	
	private void getLocation()
	{
		// Only locationDataArrived acts: it forwards the coordinates, address and extra info to
		// UserService. locationChanged is left empty.
		MyLocationBase myLocation=new MyLocationBase(
				    	this,
				    	new NetworkLocation.LocationCallback(){

							@Override
							public void locationChanged(double lat, double lng,
									String addr) 
							{

							}

							@Override
							public void locationDataArrived(double lat,
									double lng, String addr, float accuracy,
									float direction, String[] additionalInfo) 
							{
								new UserService(WashStoreMapActivity.this,null).
									refreshCurrentLocation(lat, lng, addr, additionalInfo);
							}
				    		
				    	});
	    myLocation.getLocation();
	}
}
