/*
 * Logs a user in by phone number and password, optionally tying the login to a car model passed in
 * as the modelId extra. Clicks call D_loginModel, which answers through OnMessageResponse; the
 * suffix of the request url picks the step. Without a positive modelId a returned user completes
 * the login at once; with one, the user's car must match, otherwise the car list is fetched, and
 * if nothing matches the model is saved and the list fetched again. shezhi stores the user in
 * SharedPreferences, broadcasts it inside the app and finishes with RESULT_OK.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.CodeInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.model_request.D_loginModel;
import com.valnovia.util.util.ClearEditText;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.zennolin.ecar.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements BusinessResponse,
		View.OnClickListener {
	/**
	 * Set when any fetched car matches modelId and never reset, so later car list responses skip
	 * saving the model again.
	 */
	boolean istrue=false;
	boolean isjuxu=false;
	int modelId;
	D_loginModel d_loginModel;
	CodeInfo codeinfo;
	private LinearLayout llRegist;
	private TextView txtProtocol;
	private TextView btVerification;
	private Button btnLogin;
	private ClearEditText etPhone, etPass;
	private MyCount countTimer;
	UserInfo userInfo;
	private String locItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Ct_intiTopTitle();
		Intent intent = getIntent();
        // -1 when the extra is absent; only values above 0 start the car matching flow.
        modelId = intent != null ? intent.getIntExtra("modelId", -1) : -1;
		d_loginModel = new D_loginModel(this);
		d_loginModel.addResponseListener(this);
		llRegist = (LinearLayout) findViewById(R.id.llRegist);
		btVerification = (TextView) findViewById(R.id.btVerification);
		btnLogin = (Button) findViewById(R.id.btLogin);
		etPhone = (ClearEditText) findViewById(R.id.etPhone);
		// Prefills the phone field with the name shezhi saves by calling the same method with
		// true.
		etPhone.setText(SPHelper.saveAndget_Login_name(LoginActivity.this,"", false));
		etPass = (ClearEditText) findViewById(R.id.etPass);
		txtProtocol = (TextView) findViewById(R.id.txtProtocol);
		llRegist.setOnClickListener(this);
		btVerification.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		txtProtocol.setOnClickListener(this);
	}

	// 加头部布局函数
	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginActivity.this.finish();// 返回上一页面
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);// 标题
		tvTitle.setText("登录");
		TextView btThers = (TextView) findViewById(R.id.btThers);// 右侧按钮
		btThers.setVisibility(View.GONE);// 隐藏右侧按钮
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			LoginActivity.this.finish();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btVerification:// 验证
			if (etPhone.getText().toString().equals("")) {
				ToastView toast = new ToastView(this, "请输入手机号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				btVerification.setEnabled(false);
				// 60000 ms with 1000 ms ticks keeps the button disabled for a minute; a tick at
				// 59999 ms left shows 59 seconds.
				countTimer = new MyCount(60000, 1000);
				countTimer.start();
				// The timer starts before the request, so the button stays locked while the code
				// is requested.
				d_loginModel.getcode(etPhone.getText().toString());
			}

			break;
		// Both the register row and the protocol text open the agreement page.
		case R.id.llRegist:
		case R.id.txtProtocol:// 用户协议
			 startActivityForResult( 
			 	new Intent(this, AdContentActivity.class).putExtra("link",
			 		ResUtil.getReqUrl("Html/Agreement.html"))
				, Ct_APPKey.AD_CONTENT_REQUEST_CODE);
			break;
			
		case R.id.btLogin:// 登陆
			if (!etPhone.getText().toString().equals("")
					&& !etPass.getText().toString().equals("")) {

				d_loginModel.getuser(etPhone.getText().toString(), etPass
						.getText().toString(),modelId);
			} else {
				ToastView toast = new ToastView(this, "请输入完整的登录信息");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取返回接口数据
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(Constants_ectAPP.GetCode)) {
			codeinfo = d_loginModel.codeinfo;
			// On failure the countdown is cut short and the button restored at once, rather than
			// after 60 seconds.
			if (!d_loginModel.iscode) {
				ToastView toast = new ToastView(this, "手机号验证失败\n请检查后重试!");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				countTimer.cancel();
				btVerification.setEnabled(true);
				btVerification.setText("验证");
			}
		} else if (url.endsWith(Constants_ectAPP.UserCarList)) {
			 for (int i = 0; i < d_loginModel.carArr1.length(); i++) {
				 CarInfo carinfo = new CarInfo(d_loginModel.carArr1.getJSONObject(i));
				 // A car whose model id equals modelId is attached to userInfo and completes the
				 // login.
				 if(carinfo!=null&&carinfo.getModelid()==modelId){
						istrue=true;
						userInfo.setCarInfo(carinfo);
						shezhi();
				    }
			 }
			 if (!istrue) {
				 if (userInfo != null && !StringHelper.isNullOrEmpty(userInfo.getCid())) {
				      // Saves modelId as the user's car; the SaveUserCar response then fetches the
				      // car list again.
				      d_loginModel.SaveUserCar(userInfo.getCid(), modelId+"");
			     }
			 } 
		} else if (url.endsWith(Constants_ectAPP.SaveUserCar)) {
			if (d_loginModel.issave) {
				d_loginModel.getUserCarList(userInfo.getCid());
			}
		} else if (url.endsWith(Constants_ectAPP.Login)) {

			// A returned user with a positive modelId needs a matching car; a null user, or a
			// modelId of exactly 0, ends in the failure toast.
			userInfo = d_loginModel.userInfo;
			if(userInfo != null && modelId > 0){
				if(userInfo.getCarInfo() != null && userInfo.getCarInfo().getModelid() == modelId){
				    shezhi();
				}else {
					if (modelId > 0
							&& userInfo != null
							&& !StringHelper.isNullOrEmpty(userInfo.getCid())) {
						d_loginModel.getUserCarList(userInfo.getCid());
					}
				}
			}else {
				if (userInfo != null && modelId < 0) {
					shezhi();
				} else {
					Toast.makeText(this, "登录失败，请检查登录信息后重试!", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	/**
	 * userCarCount is stored as "1" only when the user's car has a positive usercarid, otherwise
	 * "0".
	 */
	private void shezhi() {
		SPHelper.GetEdit(LoginActivity.this)
		.putString("uid", userInfo.getCid())
		.putString("userName", userInfo.getMobile())
		.putString("userCarCount",
				userInfo.getCarInfo() != null && userInfo.getCarInfo().getUsercarid()>0?"1":"0")
		.putString("userScore", userInfo.getScore() + "").commit();

	    Intent xIntent = new Intent(Constants_ectAPP.BOARDCAST_FLAG_USER_AUTH);
	    xIntent.putExtra("cid", userInfo.getCid());
	    xIntent.putExtra("_id", userInfo);
	    xIntent.putExtra("userData", userInfo);
	    xIntent.putExtra("items", locItems);
	    CarInfo ci = userInfo.getCarInfo();
	    xIntent.putExtra("usercarid", ci == null ? -1 : ci.getUsercarid());
	    // Limiting the broadcast to this package keeps other apps from receiving the user data.
	    xIntent.setPackage(getPackageName());
	    sendBroadcast(xIntent);
	    WelcomeActivity.setCtuserInfo(userInfo);
	    // The same intent serves as the broadcast and the activity result, so the caller gets the
	    // same extras.
	    setResult(RESULT_OK, xIntent);
	    SPHelper.saveAndget_Login_name(LoginActivity.this,
				etPhone.getText().toString(), true);
	    finish();
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			// Restores the button once the minute has passed.
			countTimer.cancel();
			btVerification.setEnabled(true);
			btVerification.setText("验证");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			btVerification.setText("重发(" + millisUntilFinished / 1000 + "秒)");
		}
	}

}
