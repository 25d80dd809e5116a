/*
 * Runs the settings screen: rows open help, about and agreement pages or the feedback screen, one
 * row runs a version check, a checkbox turns push messages on or off, and a text link logs the
 * user out. The push switch works through JPush and keeps its state in the shared "pushStatus"
 * preference. Logging out clears the stored user keys and broadcasts an empty user, so other
 * listening parts can reset their state. The screen then closes with RESULT_OK.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.VersionVerifier;
import com.zennolin.ecar.android.utils.data.SPHelper;

public class SettingActivity extends Activity {
	
	private MainTitle mainTitle;
	
	private RelativeLayout rlWe;
	private RelativeLayout rlService;
	private RelativeLayout rlFeedback;
	private CheckBox cbSwitch;
	private TextView txtLogout;
	private RelativeLayout rlEdition;
	private RelativeLayout rlHelp;
	
	/**
	 * Handler created on the main thread; the push switch posts its delayed work through it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window can no longer drop its title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);
        initCtrls();
	} 
	
	private void initCtrls(){
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedback);
		rlWe = (RelativeLayout) findViewById(R.id.rlWe);
		rlService = (RelativeLayout) findViewById(R.id.rlService);
		cbSwitch = (CheckBox) findViewById(R.id.cbSwitch);
		txtLogout = (TextView) findViewById(R.id.txtLogout);
		rlEdition = (RelativeLayout) findViewById(R.id.rlEdition);
		rlHelp = (RelativeLayout) findViewById(R.id.rlHelp);

		mainTitle.setTitleText("设置");
		mainTitle.HideThers();
		
		rlFeedback.setOnClickListener(onClickListener);
		rlWe.setOnClickListener(onClickListener);
		rlService.setOnClickListener(onClickListener);
		txtLogout.setOnClickListener(onClickListener);
		rlEdition.setOnClickListener(onClickListener);
		rlHelp.setOnClickListener(onClickListener);

		// Registered before setChecked below, so restoring a saved true value fires this listener
		// and re-runs resumePush; a saved false leaves the unchecked box unchanged and fires
		// nothing.
		cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The work runs 30 ms later on the main thread; isChecked is final so the Runnable
				// captures the value from this change.
				handler.postDelayed(new Runnable() {
					public void run() {
						if(isChecked){
							JPushInterface.resumePush(getApplicationContext());
							// After resuming, the alias is set again from the stored "uid"; after
							// a logout the uid is empty, so no alias is set.
							String cid = SPHelper.GetValueByKey(SettingActivity.this, "uid");
							if(!StringHelper.isNullOrEmpty(cid)){
								JPushInterface.setAlias(SettingActivity.this, ResUtil.getPushAlias(cid), null);
							}
						}else{
							JPushInterface.stopPush(getApplicationContext());
						}
						// The saved state is written for on and off alike, and commit writes it
						// synchronously before the Runnable returns.
						SPHelper.GetEdit(SettingActivity.this).putBoolean("pushStatus", isChecked).commit();
					}
				}, 30);
			}});
		cbSwitch.setChecked(SPHelper.GetBooleanValueByKey(this, "pushStatus"));
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rlHelp:
				// Help, about and agreement pages all open AdContentActivity with a "link" extra
				// and share request code AD_CONTENT_REQUEST_CODE.
				startActivityForResult(new Intent(SettingActivity.this, AdContentActivity.class)
				.putExtra("link", ResUtil.getReqUrl("html/help.html")), ContActivity.AD_CONTENT_REQUEST_CODE);
				break;
			case R.id.rlEdition:
				// All three callbacks are empty, so this screen adds no handling of its own for
				// upgrade, ad or notice data; what the check shows is left to VersionVerifier.
				new VersionVerifier(SettingActivity.this, new VersionVerifier.Upgradecallback() {
					@Override
					public void doUpdate(String[] upgradeUrlArr) {

					}

					@Override
					public void showAds(String[] ads) {

					}

					@Override
					public void showNotice(String[] latestNotice) {

					}
				}).checkUpgrade(true);
				break;
			case R.id.rlWe:
				startActivityForResult(new Intent(SettingActivity.this, AdContentActivity.class)
				.putExtra("link", ResUtil.getReqUrl("Html/AboutUs.html")), ContActivity.AD_CONTENT_REQUEST_CODE);
				break;
			case R.id.rlFeedback:
				// The feedback screen is opened with request code 0, apart from the shared code
				// used by the page rows.
				startActivityForResult(new Intent(SettingActivity.this, SettingFeedbackActivity.class), 0);
				break;
			case R.id.rlService:
				startActivityForResult(new Intent(SettingActivity.this, AdContentActivity.class)
				.putExtra("link", ResUtil.getReqUrl("Html/Agreement.html")), ContActivity.AD_CONTENT_REQUEST_CODE);
				break;
			case R.id.txtLogout:
				/**********  用户注销 *************/
				SPHelper.GetEdit(SettingActivity.this).putString("uid", "").putString("userName", "")
						.putString("userCarCount", "").commit();
				
				/*** broadcast an empty user ***/
				Intent intent = new Intent("com.zennolin.ecar.android.user.auth");
				// An empty cid, a new UserInfo and a car id of -1 together describe "no user" to
				// receivers of this action.
				intent.putExtra("cid", "");
				intent.putExtra("_id", new UserInfo());
				intent.putExtra("usercarid", -1);
				SettingActivity.this.sendBroadcast(intent);
				
				// Caller gets RESULT_OK after logout, the same result the feedback screen returns
				// on success.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};
	
}
