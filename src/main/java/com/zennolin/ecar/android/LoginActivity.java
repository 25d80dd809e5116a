/*
 * Signs a user in with a phone number and a server-issued verification code, then returns the
 * loaded user to the calling activity as its result. The verification button starts a 60-second
 * countdown and a background code request. The login button runs a background task that posts the
 * credentials and uploads any cars cached before sign-in. That task may also swap in the user's
 * car whose model matches a model id passed in the starting intent. A location receiver keeps the
 * latest comma-joined location details in a field that is returned with the result.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.CodeInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.VerifyHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.service.LocationReceiver;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity
{

	private LinearLayout llRegist;
	private TextView btVerification;
	private Button btnLogin;
	private EditText etPhone;
	private EditText etPass;
	private MainTitle mainTitle;
	private TextView txtProtocol;
	private MyCount mc;// 倒计时
	private ProgressDialog progressDialog;
	private LocationReceiver locReceiver;
	/**
	 * Set only when a location broadcast arrives, so it stays null if none came before login
	 * succeeds; it is passed back as the "items" extra.
	 */
	private String __loc;

	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btVerification:

				// An empty phone number shows a prompt and starts neither the countdown nor the
				// request.
				if (etPhone.getText().toString().equals(""))
				{
					Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
				}
				else
				{
					// The countdown starts before the request result is known; getCodeTask cancels
					// it and re-enables the button only when the request yields no CodeInfo.
					btVerification.setEnabled(false);
					// 60000 ms in total with a tick every 1000 ms, so the label counts down from
					// about 59 seconds.
					mc = new MyCount(60000, 1000);
					mc.start();
					new getCodeTask()
							.execute(etPhone.getText().toString());
				}

				break;

			case R.id.btLogin:

				if (etPhone.getText().toString().equals("") || etPass.getText().toString().equals(""))
				{
					Toast.makeText(LoginActivity.this, "请输入完整的登录信息", Toast.LENGTH_LONG).show();
				}
				else
				{

					// The dialog is cancelable; onPostExecute dismisses it whether login succeeds
					// or fails.
					progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.logining), true, true);
					progressDialog.show();
					new loginTask()
							.execute(new String[][] { { etPhone.getText().toString(), etPass.getText().toString() } });
				}
				break;

			// There is no break here, so tapping the register row falls through and opens the same
			// agreement page as the protocol text.
			case R.id.llRegist:

			case R.id.txtProtocol:

				startActivityForResult(new Intent(LoginActivity.this, AdContentActivity.class)
						.putExtra("link", ResUtil.getReqUrl("Html/Agreement.html")), ContActivity.AD_CONTENT_REQUEST_CODE);
				break;
			}
		}
	};

	class loginTask extends AsyncTask<String[], Void, UserInfo>
	{

		@Override
		public UserInfo doInBackground(String[]... param)
		{

			UserInfo userInfo = null;
			// Expects exactly one pair {phone, code}; any other input returns null, which
			// onPostExecute reports as a login failure.
			if (param != null && param.length >= 1 && param[0].length == 2)
			{
				String[] par = param[0];
				Map<String, String> map = ResUtil.getParams();
				// The phone number is encrypted and then URL-encoded, while the code in par[1] is
				// sent as typed. The random UUID gives each request a distinct flag.
				map.put("mobile", ResUtil.UrlEncode(VerifyHelper.getECBCryptParams(par[0])));
				map.put("checkcode", par[1]);
				map.put("mobiletype", "2");
				map.put("flag", UUID.randomUUID().toString());
				String ret;
				try
				{
					ret = HttpHelper.post(ResUtil.getReqUrl("Login"), ResUtil.encryParams(map), null);
					JSONObject jo = new JSONObject(ret);
					// Any non-zero code leaves userInfo null, so the caller sees a failed login.
					if (jo.getInt("code") == 0)
					{
						userInfo = new UserInfo(jo.getJSONObject("user"));
						Intent intent = getIntent();
						int modelId = intent == null ? -1 : intent.getIntExtra("modelId", -1);

						if (userInfo != null && !StringHelper.isNullOrEmpty(userInfo.getCid()))
						{
							// Cars saved before sign-in are stored as one string with entries
							// joined by "♀♀", and each one is posted to SaveUserCar under the new
							// cid. A failing entry is skipped, and the cache is removed afterwards
							// even if some uploads failed.
							String _cstr = SPHelper.GetValueByKey(LoginActivity.this, "carCache");
							if (!StringHelper.isNullOrEmpty(_cstr))
							{
								String[] ciarr = _cstr.split("♀♀");
								Map<String, String> cmap = ResUtil.getParams();
								cmap.put("cid", userInfo.getCid());
								for (String cs : ciarr)
								{
									try
									{
										CarInfo ci = CarInfo.fromString(cs);
										if (ci != null)
										{
											cmap.put("carmodelid", "" + ci.getModelid());
											HttpHelper.post(ResUtil.getReqUrl("SaveUserCar"), ResUtil.encryParams(cmap), null);
										}

									}
									catch (Exception ex)
									{

									}
								}

								SPHelper.GetEdit(LoginActivity.this).remove("carCache").commit();
							}
						}

						// A positive modelId from the starting intent selects that model. If the
						// user's current car differs, the first car in the server list with the
						// same model id replaces it; if none matches, the current car is kept.
						if (modelId > 0)
						{
							if (userInfo != null && !StringHelper.isNullOrEmpty(userInfo.getCid()))
							{
								if (userInfo.getCarInfo() == null || userInfo.getCarInfo().getModelid() != modelId)
								{
									JSONArray carArr = getUserCarList(userInfo.getCid());
									for (int i = 0; carArr != null && i < carArr.length(); i++)
									{
										CarInfo carinfo = new CarInfo(carArr.getJSONObject(i));
										if (carinfo != null && carinfo.getModelid() == modelId)
										{
											userInfo.setCarInfo(carinfo);
											break;
										}
									}
								}
							}
						}
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// A user that was already parsed is discarded when a later step fails, such as
					// a bad car list entry, so the whole login counts as failed.
					userInfo = null;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					userInfo = null;
				}
			}
			return userInfo;
		}

		/**
		 * Returns null on any failure or non-zero code; the caller's loop treats null as an empty
		 * list.
		 */
		JSONArray getUserCarList(String cid)
		{
			JSONArray array = null;
			Map<String, String> map = ResUtil.getParams();
			map.put("cid", cid);
			try
			{
				String ret = HttpHelper.post(ResUtil.getReqUrl("UserCarList"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getInt("code") == 0)
				{
					array = jo.getJSONArray("carlist");
				}
			}
			catch (Exception ex)
			{

			}
			return array;
		}

		@Override
		protected void onPostExecute(UserInfo result)
		{
			progressDialog.dismiss();
			if (result != null)
			{
				// Persists the session: userCarCount is "1" only when the selected car has a
				// positive usercarid, otherwise "0".
				SPHelper.GetEdit(LoginActivity.this).putString("uid", result.getCid())
						.putString("userName", result.getMobile()).putString("userCarCount", (result.getCarInfo() != null && result.getCarInfo().getUsercarid() > 0) ? "1" : "0")
						.putString("userScore", "" + result.getScore()).commit();
				Intent intent = new Intent();
				intent.putExtra("userData", result);
				intent.putExtra("items", __loc);
				// RESULT_OK with the user and the location items lets the caller continue as
				// logged in.
				LoginActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
			else
			{
				Toast.makeText(LoginActivity.this, "登录失败，请检查登录信息后重试!", Toast.LENGTH_SHORT).show();

			}
		}
	}

	class MyCount extends CountDownTimer
	{
		public MyCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			mc.cancel();
			btVerification.setEnabled(true);
			btVerification.setText("验证");
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// The remaining time is integer-divided, so 45300 ms shows as 45.
			btVerification.setText("重发(" + millisUntilFinished / 1000 + "秒)");
		}
	}

	class getCodeTask extends AsyncTask<String, Void, CodeInfo>
	{

		@Override
		public CodeInfo doInBackground(String... params)
		{

			CodeInfo codeInfo = null;
			// An empty phone number skips the request and returns null, which onPostExecute treats
			// like a failed request.
			if (params != null && params.length >= 1 && !"".equals(params[0]))
			{
				Map<String, String> map = ResUtil.getParams();
				map.put("mobile", ResUtil.UrlEncode(VerifyHelper.getECBCryptParams(params[0])));
				map.put("type", "1");
				try
				{
					String ret = HttpHelper.post(ResUtil.getReqUrl("GetCode"), ResUtil.encryParams(map), null);
					JSONObject jo = new JSONObject(ret);
					// Any parsable response becomes a CodeInfo, so onPostExecute reacts only to
					// network or JSON failures and not to error codes in the reply.
					codeInfo = new CodeInfo(jo);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return codeInfo;
		}

		@Override
		protected void onPostExecute(CodeInfo result)
		{
			if (result == null)
			{
				Toast.makeText(LoginActivity.this, "手机号验证失败，请检查后重试!", Toast.LENGTH_SHORT).show();
				mc.cancel();
				btVerification.setEnabled(true);
				btVerification.setText("验证");

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Window features must be requested before content is added, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		locReceiver = new LocationReceiver(this, new LocationReceiver.LocationChangeListener()
		{

			@Override
			public void onArrived(String city, String lat, String lng, String[] detailItems)
			{

				__loc = StringHelper.join(detailItems, ",");
			}
		});
		// Location updates arrive as broadcasts with this action; the receiver is unregistered in
		// onDestroy.
		registerReceiver(locReceiver, new IntentFilter("com.zennolin.ecar.android.service.loc"));
		initCtrls();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back always closes with RESULT_CANCELED, so the caller can tell a dismissed login
			// from a successful one.
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(locReceiver, this);
	}

	private void initCtrls()
	{
		llRegist = (LinearLayout) findViewById(R.id.llRegist);
		btVerification = (TextView) findViewById(R.id.btVerification);
		btnLogin = (Button) findViewById(R.id.btLogin);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPass = (EditText) findViewById(R.id.etPass);
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		txtProtocol = (TextView) findViewById(R.id.txtProtocol);

		mainTitle.setTitleText("登录");
		mainTitle.HideThers();

		llRegist.setOnClickListener(onClickListener);
		btVerification.setOnClickListener(onClickListener);
		btnLogin.setOnClickListener(onClickListener);
		txtProtocol.setOnClickListener(onClickListener);
	}
}
