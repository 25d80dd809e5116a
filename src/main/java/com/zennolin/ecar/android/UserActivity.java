/*
 * Routes taps on the account rows: the settings row always opens, while every other row first
 * checks the stored uid and sends the user to login when it is empty. Results from those screens
 * come back to onActivityResult, which clears userInfo after RESULT_OK from settings, or stores
 * and broadcasts the user returned by login. onResume redraws the name from userInfo, or else from
 * the stored user name. Switching to the home or discovery tab, or pressing Back, finishes this
 * screen with a result that its caller reads.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;

/**
 * 个人中心: the account tab. Its rows open the user's screens; a user who has not logged in is sent
 * to the login screen first.
 */
public class UserActivity extends Activity {
	/**
	 * Comes from the launching intent, is replaced by a login result and is cleared after
	 * settings; it may be null, and showUser then falls back to stored data.
	 */
	private UserInfo userInfo;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tested before the login check, so settings can be opened while logged out.
			if (v.getId() == R.id.rlSet) {
				startActivityForResult(new Intent(UserActivity.this, SettingActivity.class),
						ContActivity.ACOUNT_MYORDER_SETTING_REQUEST_CODE);
				return;
			}
			// The check uses the stored uid, not userInfo, so a stored uid with no userInfo
			// reaches the rows below, and those rows then pass a null userData extra.
			if (StringHelper.isNullOrEmpty(SPHelper.GetValueByKey(UserActivity.this, "uid"))) {
				startActivityForResult(new Intent(UserActivity.this, LoginActivity.class),
						ContActivity.LOGIN_REQUEST_CODE);
				return;
			}
			switch (v.getId()) {
			case R.id.rlTitle:// 车辆认证
				startActivityForResult(new Intent(UserActivity.this, UserCarAuthActivity.class)
						.putExtra("userData", userInfo), ContActivity.ACOUNT_MYORDER_CARAUTH_REQUEST_CODE);
				break;
			case R.id.rlCar:// 我的车
				startActivityForResult(new Intent(UserActivity.this, UserCarListActivity.class)
						.putExtra("userData", userInfo), ContActivity.ACOUNT_MYORDER_CARLIST_REQUEST_CODE);
				break;
			case R.id.rlOrder:// 我的订单
				startActivityForResult(new Intent(UserActivity.this, MyOrderListActivity.class),
						ContActivity.ACOUNT_MYORDER_REQUEST_CODE);
				break;
			case R.id.rlIntegralLog:// 我的积分
				startActivityForResult(new Intent(UserActivity.this, UserIntegralActivity.class),
						ContActivity.ACOUNT_MYORDER_INTEGREL_REQUEST_CODE);
				break;
			case R.id.rlCoupons:// 我的优惠券
				startActivityForResult(new Intent(UserActivity.this, UserCouponsActivity.class),
						ContActivity.ACOUNT_MYORDER_COUPONS_REQUEST_CODE);
				break;
			case R.id.rlCheckup:// 车辆检测
				startActivityForResult(new Intent(UserActivity.this, UserCheckupActivity.class),
						ContActivity.ACOUNT_MYORDER_CHECKUP_REQUEST_CODE);
				break;
			// Ids outside the row list do nothing.
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		userInfo = getIntent().getParcelableExtra("userData");

		// The seven rows share one listener that dispatches on view id. After this loop, the
		// account button is checked before the tab listener is attached, so that first check does
		// not finish the screen.
		for (int id : new int[] { R.id.rlTitle, R.id.rlCar, R.id.rlOrder, R.id.rlIntegralLog, R.id.rlCoupons,
				R.id.rlCheckup, R.id.rlSet }) {
			findViewById(id).setOnClickListener(onClickListener);
		}

		((RadioButton) findViewById(R.id.btnAccount)).setChecked(true);
		((RadioGroup) findViewById(R.id.funcContainer)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id, including the account button, is ignored.
				switch (checkedId) {
				case R.id.btnHome:
					backToHome();
					break;
				case R.id.btnDisc:
					// The caller gets the discovery request code under "to" with RESULT_OK, which
					// tells it apart from the RESULT_CANCELED sent on the way home.
					setResult(RESULT_OK, new Intent().putExtra("to", ContActivity.DISC_PORTAL_REQUEST_CODE));
					finish();
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or other result leaves userInfo as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		// With userInfo null, showUser in onResume falls back to the stored user name.
		if (requestCode == ContActivity.ACOUNT_MYORDER_SETTING_REQUEST_CODE) {// 注销
			userInfo = null;
		} else if (requestCode == ContActivity.LOGIN_REQUEST_CODE && data != null) {
			// The broadcast is limited to this app's package by setPackage; usercarid is sent as
			// -1 when the user has no car info.
			userInfo = data.getParcelableExtra("userData");
			// 广播更新登录信息, as the other screens that open the login screen do
			sendBroadcast(new Intent("com.zennolin.ecar.android.user.auth").setPackage(getPackageName())
					.putExtra("cid", userInfo.getCid()).putExtra("_id", userInfo)
					.putExtra("usercarid", userInfo.getCarInfo() == null ? -1 : userInfo.getCarInfo().getUsercarid()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The platform calls onActivityResult before onResume, so the name shown already reflects
		// a login or logout just handled.
		showUser();
	}

	private void showUser() {
		TextView txtName = (TextView) findViewById(R.id.tvName);
		// If both sources are empty, the label shows "登录" so the row invites the user to log in.
		String userName = userInfo != null ? userInfo.getMobile() : SPHelper.GetValueByKey(this, "userName");
		txtName.setText(StringHelper.isNullOrEmpty(userName) ? "登录" : userName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the home tab and returns true, so the default back handling does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToHome() {
		// RESULT_CANCELED with no data is how the caller tells a return home apart from the switch
		// to discovery.
		setResult(RESULT_CANCELED);
		finish();
	}
}
