/*
 * Entry screen. On first run it shows four guide images; tapping the fourth opens ecarMainActivity
 * and stores isFirstRun as false in the "userInfo" preferences. On later runs it loads the stored
 * user and goes straight to the main screen. In every case it first starts a background thread
 * that requests the device location and saves it through SPHelper, where the store list later
 * reads it. ctuserInfo and ctcarInfo are static, so other classes can read them.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.valnovia.location.MyLocationBase;
import com.valnovia.location.NetworkLocation;
import com.valnovia.mainfragment.ecarMainActivity;
import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.severrOreceiver.UserService;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;
import com.zennolin.ecar.android.R;

public class WelcomeActivity extends Activity {
	/**
	 * 引导图组件
	 */
	private ImageIndicatorView imgWelcome;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	String[] spVals;

	/**
	 * Set by the loadStoredUser callback or through setCtuserInfo.
	 */
	public static UserInfo ctuserInfo;
	public static CarInfo ctcarInfo;
	Context context;

	public static void setCtuserInfo(UserInfo userInfo) {
		ctuserInfo = userInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.welcome);
		dingwei();
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		// Defaults to true, so a missing key counts as a first run.
		boolean isFirstRun = shared.getBoolean("isFirstRun", true);
		if (!isFirstRun) {
			loadStoredUser();
			Intent it = new Intent(this, ecarMainActivity.class);
			startActivity(it);
			finish();
		}
		imgwelcome();
	}

	// 加载引导页图片
	private void imgwelcome() {

		Integer[] resArray = { R.drawable.welcome_1, R.drawable.welcome_2,
				R.drawable.welcome_3, R.drawable.welcome_4 };
		imgWelcome = (ImageIndicatorView) findViewById(R.id.imgWelcome);
		imgWelcome.setupLayoutByDrawable(resArray);
		imgWelcome.setIndicateStyle(1);
		imgWelcome.show();
		// 点击最后一张引导页图片后进入主页,设置为非首次运行
		imgWelcome.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View v, int pos) {
				// Position 3 is the last of the four guide images (indexes 0 to 3).
				if (pos == 3) {
					gameOver();
				}
			}
		});
	}

	private void dingwei() {
		// Looper.prepare must run before MyLocationBase is created so this thread has a message
		// queue; Looper.loop then blocks, keeping the thread alive to deliver callbacks.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				MyLocationBase locBase = new MyLocationBase(
						getApplicationContext(),
						new NetworkLocation.LocationCallback() {
							@Override
							public void locationChanged(double latitude,
									double longitude, String response) {

							}

							@Override
							public void locationDataArrived(double latitude,
									double longitude, String location,
									float radius, float derect,
									String[] detailItems) {

								// Saves with the flag set to true; the coordinates are stored as
								// text, e.g. 31.2 becomes "31.2".
								SPHelper.saveAndget_location(context,
										latitude + "", longitude + "", location,
										detailItems, true);
								System.out.println(latitude + "\n" + longitude
										+ "\n" + location + "\n");

							}
						});
				locBase.getLocation();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 进入主页,并记录已非首次运行
	 */
	private void gameOver() {
		startActivity(new Intent(WelcomeActivity.this, ecarMainActivity.class));
		finish();
		// The first-run flag is written after finish; commit writes the preference synchronously.
		editor.putBoolean("isFirstRun", false);
		editor.commit();
	}

	private void loadStoredUser() {
		// Eight keys are read, but only index 0, the user id, is used. When it is empty, no lookup
		// is made and ctuserInfo keeps its previous value.
		spVals = SPHelper.GetValueByKey(context, new String[] { "uid",
				"userName", "userCarCount", "location", "loc_detail_items",
				"carCache", "welcomeDisplay", "launcherImg" });
		if (spVals != null && !StringHelper.isNullOrEmpty(spVals[0])) {
			new UserService(context,
					new UserService.IOperateListener() {
						@Override
						public void onLoaded(UserInfo result) {
							ctuserInfo = result;
						}
					}).getById(spVals[0]);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
