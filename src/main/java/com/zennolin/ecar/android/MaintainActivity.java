/*
 * Runs a vehicle check for the current car at a typed mileage and shows the results as a grouped
 * list, with a link to book a service appointment. The car and cid come from the launching intent,
 * and a registered user-auth broadcast receiver can replace them. On a check click the mileage is
 * validated, then loadCheckDataTask posts the model and mileage to the server and fills the shared
 * data list that the adapter shows. If there is no car model, AddCarActivity is opened, and its
 * result goes to saveCarTask, which saves the car to the server when a cid exists or caches it
 * locally and broadcasts it. The receiver is registered in initCtrls and unregistered in
 * onDestroy.
 */
package com.zennolin.ecar.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.CheckInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.model.dal.UserService;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.MatCheckListAdapter;
import com.zennolin.ecar.android.ui.view.CarBanner;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.service.UserAuthReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainActivity extends Activity {

	private MainTitle mainTitle;
	private LinearLayout llViewPrice;
	private RelativeLayout rlCheck;
	private EditText txtDistance;
	private TextView txtDetect;
	private TextView txtViewPrice;

	private FrameLayout flCheckData;
	private ListView listView;
	private UserAuthReceiver userAuthReceiver;

	private MatCheckListAdapter adapter;
	private CarBanner currentCar;

	/**
	 * Stays null when the intent has no "carData". It is replaced by the auth receiver, by
	 * saveCarTask's progress step and by the UserService reload after a server save.
	 */
	private CarInfo carInfo = null;
	/**
	 * A null or empty cid makes saveCarTask cache the car locally instead of posting it to the
	 * server.
	 */
	private String cid;
	/**
	 * This same instance is handed to MatCheckListAdapter, so it is only changed in place (clear,
	 * addAll) on the main thread and then followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Created on the main thread, so its delayed runnables can touch views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MAT_ADDCAR_REQUEST_CODE is the AddCarActivity result, which saves the picked car.
		// MAT_MATCAR_APPOINT_CODE is the MatAppointActivity result, which is passed straight to
		// this activity's caller before it closes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ContActivity.MAT_ADDCAR_REQUEST_CODE:
				new saveCarTask().execute(data);
				break;
			case ContActivity.MAT_MATCAR_APPOINT_CODE:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain);

		initCtrls();
	}

	@SuppressLint("InflateParams")
	private void initCtrls() {
		currentCar = (CarBanner) findViewById(R.id.currentCar);
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		txtDetect = (TextView) findViewById(R.id.txtDetect);
		txtViewPrice = (TextView) findViewById(R.id.txtViewPrice);
		txtDistance = (EditText) findViewById(R.id.txtDistance);
		listView = (ListView) findViewById(R.id.listView);
		flCheckData = (FrameLayout) findViewById(R.id.flCheckData);
		llViewPrice = (LinearLayout) findViewById(R.id.llViewPrice);
		rlCheck = (RelativeLayout) findViewById(R.id.rlCheck);

		Intent intent = getIntent();
		if (intent != null) {
			carInfo = intent.getParcelableExtra("carData");
			cid = intent.getStringExtra("cid");
		}

		// carInfo may still be null here if the intent carried no car.
		currentCar.setDisplayStatus(carInfo, false);

		adapter = new MatCheckListAdapter(this, data);
		// Inflated with no parent, which is why the InflateParams lint is suppressed. The header
		// is added before setAdapter.
		View v = LayoutInflater.from(this).inflate(R.layout.mat_check_result_header, null);
		listView.addHeaderView(v);
		listView.setAdapter(adapter);
		txtDetect.setOnClickListener(onClickListener);
		txtViewPrice.setOnClickListener(onClickListener);
		mainTitle.setTitleText("爱车e体检");
		mainTitle.HideThers();

		// The check panel starts visible and the result list hidden; only a successful check swaps
		// them.
		flCheckData.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		rlCheck.setVisibility(View.VISIBLE);

		// 实例化
		userAuthReceiver = new UserAuthReceiver(this, new UserAuthReceiver.IAuthResultListener() {
			@Override
			public void onSucc(String cid, int userCarId, UserInfo userInfo) {
				carInfo = userInfo.getCarInfo();
				MaintainActivity.this.cid = cid;
				currentCar.setDisplayStatus(carInfo, false);
			}
		});

		// 注册
		registerReceiver(userAuthReceiver, new IntentFilter("com.zennolin.ecar.android.user.auth"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in initCtrls.
		ResUtil.unregisterReceiverSafe(userAuthReceiver, this);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtViewPrice:
				Intent appointIntent = new Intent(MaintainActivity.this, MatAppointActivity.class);
				// The appointment screen gets the car's ids and the parsed mileage. Non-numeric
				// text shows the prompt and returns before anything is launched.
				appointIntent.putExtra("modelid", carInfo.getModelid());
				appointIntent.putExtra("usercarid", carInfo.getUsercarid());
				try {
					appointIntent.putExtra("distance", Integer.valueOf(txtDistance.getText().toString()));
				} catch (NumberFormatException ex) {
					Toast.makeText(MaintainActivity.this, "请输入行驶公里数", Toast.LENGTH_SHORT).show();
					return;
				}
				// The reply comes back to onActivityResult, which passes it on and closes this
				// screen.
				startActivityForResult(appointIntent, ContActivity.MAT_MATCAR_APPOINT_CODE);
				break;
			case R.id.txtDetect:
				// Accepted mileage is 1 to 1000000 km. For example "0" or "-5" gives the mileage
				// prompt, "1200000" gives the too-large message, and text that is not an int falls
				// into the catch.
				Integer distance;
				try {
					if (StringHelper.isNullOrEmpty(txtDistance.getText().toString())) {
						Toast.makeText(MaintainActivity.this, "请输入行驶公里数", Toast.LENGTH_SHORT).show();
						return;
					}
					distance = Integer.valueOf(txtDistance.getText().toString());
					if (distance <= 0) {
						Toast.makeText(MaintainActivity.this, "请输入行驶公里数", Toast.LENGTH_SHORT).show();
						return;
					}
					if (distance > 1000000 /* 100W公里 */) {
						Toast.makeText(MaintainActivity.this, "输入的行驶里程过大，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception ex) {
					distance = 0;
					Toast.makeText(MaintainActivity.this, "请输入行驶公里数", Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a car model the check cannot run. AddCarActivity is opened instead, and
				// its result comes back as request MAT_ADDCAR_REQUEST_CODE.
				if (carInfo == null || carInfo.getModelid() <= 0) {
					Intent addIntent = new Intent(MaintainActivity.this, AddCarActivity.class);
					startActivityForResult(addIntent, ContActivity.MAT_ADDCAR_REQUEST_CODE);
					Toast.makeText(MaintainActivity.this, "请先添加车型", Toast.LENGTH_SHORT).show();
					return;
				}

				// The keyboard is toggled after a 50 ms delay through the main-thread handler.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 50);
				flCheckData.setVisibility(View.VISIBLE);
				rlCheck.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
				// Disabling the button keeps a second check from starting while one runs.
				// onPostExecute re-enables it 300 ms after the task ends, whether it succeeded or
				// not.
				txtDetect.setEnabled(false);
				
				new loadCheckDataTask().execute(distance);
				break;
			}
		}
	};

	class loadCheckDataTask extends AsyncTask<Integer, Void, Boolean> {
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		@Override
		protected void onProgressUpdate(Void... values) {
			// Runs on the main thread, which is where the adapter's list may be changed.
			MaintainActivity.this.data.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Null is treated like failure by onPostExecute.
			if (params == null || params.length < 1 || params[0] <= 0)
				return null;
			int distance = params[0];
			Map<String, String> map = ResUtil.getParams();
			map.put("modelid", carInfo.getModelid() + "");
			map.put("km", distance + "");
			// The shown list is emptied and the adapter notified (in onProgressUpdate) before the
			// request, so old results do not stay visible while loading.
			publishProgress();
			try {
				String ret = HttpHelper.post(ResUtil.getReqUrl("MatCheckList"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				// Records the group names already added, so each group gets one header row
				// (datatype 0) before its first item row (datatype 1). For example, items A(g1),
				// B(g1), C(g2) give the rows g1, A, B, g2, C.
				HashMap<String, Integer> kmap = new HashMap<String, Integer>();
				// A non-zero code skips the rows and ends at the final return null.
				if (jo.getInt("code") == 0) {
					JSONArray jarr = jo.getJSONArray("checklist");
					int len = jarr.length();
					for (int i = 0; i < len; i++) {
						CheckInfo checkInfo = new CheckInfo(jarr.getJSONObject(i));
						Map<String, Object> hashMap = new HashMap<String, Object>();
						if (kmap.get(checkInfo.getGroupname()) == null) {
							kmap.put(checkInfo.getGroupname(), 1);
							hashMap.put("name", checkInfo.getGroupname());
							hashMap.put("datatype", 0);
							data.add(hashMap);
						}
						hashMap = new HashMap<String, Object>();
						hashMap.put("name", checkInfo.getName());
						hashMap.put("groupname", checkInfo.getGroupname());
						hashMap.put("remark", checkInfo.getRemark());
						hashMap.put("result", checkInfo.getResult());
						hashMap.put("datatype", 1);
						data.add(hashMap);
					}

					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Null means bad input, a network or parse error, or a non-zero code. In that case the
			// check panel stays and no rows are added.
			if (result != null && result) {
				rlCheck.setVisibility(View.GONE);
				MaintainActivity.this.data.addAll(data);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				llViewPrice.setVisibility(View.VISIBLE);
			}
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					txtDetect.setEnabled(true);
				}}, 300);
		}
	}

	class saveCarTask extends AsyncTask<Intent, CarInfo, Boolean> {
		@Override
		protected Boolean doInBackground(Intent... params) {
			// Returns false for a missing intent or a model id of 0 or less. False means no server
			// reload follows.
			if (params == null || params.length < 1 || params[0] == null)
				return false;
			Bundle bundle = params[0].getExtras();
			int modelId = bundle.getInt("modelid");
			if (modelId <= 0) {
				return false;
			}
			// With a cid the model is saved through SaveUserCar. A code of 0 returns true, and
			// onPostExecute then reloads the user.
			if (!StringHelper.isNullOrEmpty(cid)) {
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", cid);
				map.put("carmodelid", "" + modelId);

				try {
					String ret = HttpHelper.post(ResUtil.getReqUrl("SaveUserCar"), ResUtil.encryParams(map), null);
					JSONObject jo = new JSONObject(ret);
					int code = jo.getInt("code");
					if (code == 0) {
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Without a cid, the car fields are joined with "♀" into one string.
				// CarInfo.fromString parses it, and the same string is the cache entry.
				String strcar = bundle.getString("brandLogo") + "♀" + bundle.getString("brandName") + "♀"
						+ bundle.getString("modelName") + "♀" + bundle.getInt("modelid") + "♀" + bundle.getInt("brandid")
						+ "♀" + bundle.getInt("productid") + "♀" + bundle.getString("productName");
				CarInfo tempCar = CarInfo.fromString(strcar);
				// Hands the parsed car to onProgressUpdate, so the banner and broadcast happen on
				// the main thread.
				publishProgress(tempCar);
				String cstr = SPHelper.GetValueByKey(MaintainActivity.this, "carCache");
				// Appended to "carCache" only when that exact string is not already in it, with
				// entries split by "♀♀". For example, cache "X" plus new car "Y" becomes "X♀♀Y".
				if (StringHelper.isNullOrEmpty(cstr) || cstr.indexOf(strcar) == -1) {
					SharedPreferences.Editor sed = SPHelper.GetEdit(MaintainActivity.this);
					if (!StringHelper.isNullOrEmpty(cstr))
						strcar = cstr + "♀♀" + strcar;
					sed.putString("carCache", strcar).commit();
				}
			}

			// The local-cache path also ends here, so no server reload is started for it.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				// Reads the user back by cid so the banner shows the car the server now holds.
				new UserService(MaintainActivity.this, new UserService.IOperateListener() {
					@Override
					public void onLoaded(UserInfo userInfo) {
						if (userInfo != null) {
							carInfo = userInfo.getCarInfo();
							currentCar.setDisplayStatus(carInfo, false);
						}
					}
				}).getById(cid);
			}
		}

		@Override
		protected void onProgressUpdate(CarInfo... values) {
			if (values == null || values.length <= 0 || values[0] == null)
				return;

			carInfo = values[0];

			currentCar.setDisplayStatus(carInfo, false);

			// Other components get the new car under the "_id" extra on the car-added action.
			Intent xIntent = new Intent("com.zennolin.ecar.android.car.added");
			xIntent.putExtra("_id", carInfo);
			sendBroadcast(xIntent);
		}
	}
}
