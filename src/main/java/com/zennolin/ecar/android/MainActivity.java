/*
 * Routes the app at launch: it exits when there is no network and sends first-time users to the
 * welcome screen. Otherwise, after a short delay, it starts location updates, image loading and
 * screen metrics before choosing where to go. A stored uid triggers a user lookup whose result
 * chooses between the content screen and login. Without a uid, the content screen opens as logged
 * out, carrying the first locally cached car if there is one.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.model.dal.UserService;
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

public class MainActivity extends Activity
{
	private LocationReceiver locReceiver;
	private Handler handler = new Handler();
	private String __loc;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (!NetworkHelper.DetectNetWork(this).isConect())
		{
			Toast.makeText(this, "请检查网络状态后重试", Toast.LENGTH_SHORT).show();
			MainActivity.this.finish();
			return;
		}
		// An empty "welcomeDisplay" preference means the welcome screen has not been shown yet.
		if (StringHelper.isNullOrEmpty(SPHelper.GetValueByKey(this, "welcomeDisplay")))
		{
			startActivity(new Intent(this, WelcomeActivity.class));
			MainActivity.this.finish();
		}
		else
		{
			// Posting with a 50 ms delay lets onCreate return before network, location and user
			// setup run.
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					initCtrls();
				}
			}, 50);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports resume to JPush, paired with the onPause call below.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(locReceiver, this);
	}

	private void initCtrls()
	{

		// Static flag shared with NetworkStateReceiver, seeded here with the current connectivity.
		NetworkStateReceiver.isConnected = NetworkHelper.DetectNetWork(MainActivity.this).isConect();
		initLocation();
		initMetrics();
		initUserData();
	}

	private void initUserData()
	{

		// The indexes follow this key order: 0 uid, 3 location, 4 loc_detail_items, 5 carCache.
		final String[] spVals = SPHelper.GetValueByKey(this, new String[] { "uid", "userName", "userCarCount", "location", "loc_detail_items", "carCache", "welcomeDisplay" });
		// Location details from a broadcast received before this point take precedence over the
		// saved ones.
		__loc = StringHelper.isNullOrEmpty(__loc) ? spVals[4] : __loc;
		if (spVals != null && !StringHelper.isNullOrEmpty(spVals[0]))
		{

			new UserService(this, new UserService.IOperateListener()
			{

				@Override
				public void onLoaded(UserInfo userInfo)
				{
					//设置别名
					if (userInfo != null)
					{
						JPushInterface.setAlias(MainActivity.this, ResUtil.getPushAlias(userInfo.getCid()), null);
					}
					// A loaded user goes to ContActivity and a null one to LoginActivity, both
					// flagged as logged in and carrying the saved location and detail items.
					startActivity(new Intent(MainActivity.this, userInfo != null ? ContActivity.class : LoginActivity.class).putExtra("isLogined", true)
							.putExtra("userData", userInfo).putExtra("loc", spVals[3]).putExtra("items", __loc));
					MainActivity.this.finish();
				}
			}).getById(spVals[0]);
		}
		else
		{
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					Intent intent = new Intent(MainActivity.this, ContActivity.class);
					intent.putExtra("isLogined", false);
					// Only the first "♀♀"-separated cached car is passed on.
					if (!StringHelper.isNullOrEmpty(spVals[5]))
					{
						String[] ciarr = spVals[5].split("♀♀");
						CarInfo ci = CarInfo.fromString(ciarr[0]);
						intent.putExtra("userCar", ci);
					}
					startActivity(intent);
					MainActivity.this.finish();
				}
			}, 80);
		}
	}

	private void initLocation()
	{
		locReceiver = new LocationReceiver(this, new LocationReceiver.LocationChangeListener()
		{

			@Override
			public void onArrived(String city, String lat, String lng, String[] detailItems)
			{
				__loc = StringHelper.join(detailItems, ",");
			}
		});
		registerReceiver(locReceiver, new IntentFilter("com.zennolin.ecar.android.service.loc"));
		startService(new Intent(this, locService.class));
	}

	private void initMetrics()
	{
		// Gives the image loader its network source and initializes it, then records the display
		// density and default display for DPIUtil.
		ImageLoader.setNetwork(new BbSite());
		ImageLoader.initialize(this);
		DPIUtil.setDensity(getResources().getDisplayMetrics().density);
		DPIUtil.setDefaultDisplay(getWindowManager().getDefaultDisplay());
	}
}
