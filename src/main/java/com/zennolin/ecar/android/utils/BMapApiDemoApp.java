/*
 * An Application subclass that, after the parent's setup, initializes the Baidu map SDK and then
 * JPush with debug mode turned off.
 */
package com.zennolin.ecar.android.utils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.draberia.CusImageIndicator.common.view.network.NetworkApp;

public class BMapApiDemoApp extends NetworkApp
{	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	    //初始化地图SDK
	    SDKInitializer.initialize(this);
		
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
}
