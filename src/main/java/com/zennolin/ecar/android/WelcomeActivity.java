/*
 * Runs a welcome carousel of four images, sets up shared services and then moves on to
 * ContActivity. Tapping the fourth image, or reaching the last page and waiting five seconds,
 * calls gameOver. gameOver records that the welcome screen was shown and starts ContActivity with
 * the location info received so far. Meanwhile the screen records network state, initializes image
 * loading and screen metrics, starts the location service and listens for its broadcasts.
 * onDestroy cancels any pending jump and unregisters that listener.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.net.BbSite;
import com.zennolin.ecar.android.net.ImageLoader;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.zennolin.ecar.android.utils.service.LocationReceiver;
import com.zennolin.ecar.android.utils.service.NetworkStateReceiver;
import com.zennolin.ecar.android.utils.service.locService;
import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;

public class WelcomeActivity extends Activity {

	private ImageIndicatorView imgWelcome;
	
	private LocationReceiver locReceiver;
	/**
	 * Comma-joined additional location info from the latest broadcast. It stays null until a
	 * broadcast arrives and is passed on as the items extra.
	 */
	private String __loc;
	private Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		//初始化数据区
		this.imgWelcome=(ImageIndicatorView)findViewById(R.id.imgWelcome);
		Integer[]resArray=new Integer[]{
				R.drawable.welcome_1,
				R.drawable.welcome_2,
				R.drawable.welcome_3,
				R.drawable.welcome_4
				
		};
		this.imgWelcome.setupLayoutByDrawable(resArray);
		this.imgWelcome.setIndicateStyle(1);
		this.imgWelcome.show();
		
		
		
		this.imgWelcome.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener(){

			@Override
			public void OnItemClick(View view, int position) 
			{
				// Index 3 is the last of the four images.
				if(position==3)
				{
					gameOver();
				}
			}});
		
		this.imgWelcome.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener(){

			@Override
			public void onPosition(int position, int totalCount) 
			{
				if(position==totalCount-1)
				{
					// A jump is scheduled 5000 ms later each time the last page is reached, and
					// onDestroy removes any that are still pending.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							gameOver();
						}
					}, 1000*5);
				}
			}});
		
		// Stores the current connection state in a static flag on NetworkStateReceiver.
		NetworkStateReceiver.isConnected=NetworkHelper.DetectNetWork(this).isConect();
		//静默获取位置
		initMetrics();
		startService(new Intent(this, locService.class));
		locReceiver=new LocationReceiver(this, new LocationReceiver.LocationChangeListener(){

			@Override
			public void onArrived(String loc, String lat, String lng,
					String[] additionalInfo) 
			{
				__loc=StringHelper.join(additionalInfo, ",");
			}}
		);
		// Only broadcasts with this action reach locReceiver.
		registerReceiver(locReceiver, new IntentFilter("com.zennolin.ecar.android.service.loc"));//注册广播
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消未执行的延时跳转
		handler.removeCallbacksAndMessages(null);
		// Matches the registerReceiver call in onCreate.
		ResUtil.unregisterReceiverSafe(locReceiver, this);
	}
	/**
	 * 设置基本信息
	 */
	private void initMetrics()
	{
		// The image loader's network is set before initialize is called.
		ImageLoader.setNetwork(new BbSite());
		ImageLoader.initialize(this);
		// Density and the default display are given to DPIUtil, whose width the store detail
		// screen reads for its image height.
		DPIUtil.setDensity(this.getResources().getDisplayMetrics().density);
		DPIUtil.setDefaultDisplay(getWindowManager().getDefaultDisplay());
	}
	
	/**
	 * 欢迎页跳转
	 */
	private void gameOver()
	{
		// commit writes the flag synchronously before the next screen starts.
		SPHelper.GetEdit(WelcomeActivity.this).putString("welcomeDisplay", "1").commit();
		// items may be null if no location broadcast has arrived yet. The user starts as not
		// logged in, with an empty CarInfo.
		startActivity(new Intent(WelcomeActivity.this,ContActivity.class).putExtra("items", __loc).putExtra("isLogined", false).putExtra("userCar", new CarInfo()));
		finish();
	}
}
