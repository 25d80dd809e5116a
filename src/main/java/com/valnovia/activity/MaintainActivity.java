/*
 * Screen that reads a mileage entry, asks A_aichebaoyang_aModel for a maintenance check list for
 * the current car model and shows the reply in a list with a header and an appointment footer
 * button. The car and cid start from WelcomeActivity.ctuserInfo and are replaced when a user-auth
 * broadcast arrives or a saved car is reloaded. Without a chosen model, the detect click opens
 * AddCarActivity instead; the footer button opens MatAppointActivity. Both child screens report
 * back through onActivityResult, and model replies arrive in OnMessageResponse, told apart by URL
 * suffix.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyListView;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.MatCheckListAdapter;
import com.zennolin.ecar.android.model.CarInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.model_request.A_aichebaoyang_aModel;
import com.valnovia.severrOreceiver.UserAuthReceiver;
import com.valnovia.severrOreceiver.UserAuthReceiver.IAuthResultListener;
import com.valnovia.severrOreceiver.UserService;
import com.zennolin.ecar.android.ui.view.CarBanner;
import com.valnovia.util.util.ClearEditText;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainActivity extends Activity implements OnClickListener,
		BusinessResponse, XListView.IXListViewListener {

	private CarBanner currentCar;
	private TextView txtDetect;
	private ClearEditText txtDistance;
	private RelativeLayout rlCoupons;
	private FrameLayout flCheckData;
	private RelativeLayout rlCheck;
	private MyListView listView;
	private MatCheckListAdapter adapter;
	View head, foot;
	Button ct_btn;
	private CarInfo carInfo = null;
	private String cid;
	/**
	 * Replaced by the model's static list on each check-list reply, after which a fresh adapter is
	 * built from it.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Handler handler = new Handler();

	A_aichebaoyang_aModel maintainModel;

	// 车辆认证广播接收者
	private UserAuthReceiver userAuthReceiver;
	/**
	 * Click counters that are never reset. Each detect click that passes mileage validation
	 * advances isclickNum, and isclickNum1 on all but the sixth such click.
	 */
	int isclickNum = 1;
	int isclickNum1 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain);
		Ct_intiTopTitle();
		currentCar = (CarBanner) findViewById(R.id.currentCar);
		txtDetect = (TextView) findViewById(R.id.txtDetect);
		txtDistance = (ClearEditText) findViewById(R.id.txtDistance);
		flCheckData = (FrameLayout) findViewById(R.id.flCheckData);
		rlCheck = (RelativeLayout) findViewById(R.id.rlCheck);
		listView = (MyListView) findViewById(R.id.mainct_listView);
		head = LayoutInflater.from(this).inflate(
				R.layout.mat_check_result_header, null);
		foot = LayoutInflater.from(this).inflate(R.layout.ct_xlist_addfoot,
				null);
		ct_btn = (Button) foot.findViewById(R.id.btnAdd);
		// Header and footer are attached here, before adapter() ever calls setAdapter.
		listView.addHeaderView(head);
		listView.addFooterView(foot);

		// With no ctuserInfo, carInfo and cid stay null and the banner is shown with a null car.
		if (WelcomeActivity.ctuserInfo != null) {
			carInfo = WelcomeActivity.ctuserInfo.getCarInfo();
			cid = WelcomeActivity.ctuserInfo.getCid();
		}
		currentCar.setDisplayStatus(carInfo, false); // 设置车辆信息
		maintainModel = new A_aichebaoyang_aModel(this);
		maintainModel.addResponseListener(this);
		txtDetect.setOnClickListener(this);
		ct_btn.setOnClickListener(this);
		// 用户认证广播
		userAuthReceiver = new UserAuthReceiver(this,
				new IAuthResultListener() {
					@Override
					public void onSucc(String cid, int userCarId,
							UserInfo userInfo) {
						carInfo = userInfo.getCarInfo();
						MaintainActivity.this.cid = cid;
						currentCar.setDisplayStatus(carInfo, false);
					}
				});
		registerReceiver(userAuthReceiver, new IntentFilter(
				Constants_ectAPP.BOARDCAST_FLAG_USER_AUTH));

	}

	/**
	 * Rebuilt on every check-list reply. Pull refresh and pull load are both switched off, so the
	 * list only shows the fetched rows.
	 */
	private void adapter() {
		adapter = new MatCheckListAdapter(this, data);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setRefreshTime();
		listView.setXListViewListener(this, 1);
		listView.setAdapter(adapter);
	}

	/** 返回 **/
	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("爱车e体检");
		TextView btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A canceled result from either child screen also closes this screen as canceled.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case Ct_APPKey.MAT_ADDCAR_REQUEST_CODE:
				// 对requestCode进行判断然后对返回的数据进行操作.
				Bundle bundle = data.getExtras();
				// The int model id becomes text, e.g. 42 gives "42". It is used for the save call
				// and the preference below.
				String carModel = bundle.getInt("modelid") + "";
				String cstr = "";
				// Without a cid, the car is built locally: fields are joined with ♀ in the order
				// logo, brand name, model name, model id, brand id, product id, product name, then
				// parsed by CarInfo.fromString. With a cid, the choice is saved remotely and the
				// banner refreshes in OnMessageResponse.
				if (StringHelper.isNullOrEmpty(cid)) {
					// 未认证用户界面显示
					cstr = bundle.getString("brandLogo") + "♀"
							+ bundle.getString("brandName") + "♀"
							+ bundle.getString("modelName") + "♀"
							+ bundle.getInt("modelid") + "♀"
							+ bundle.getInt("brandid") + "♀"
							+ bundle.getInt("productid") + "♀"
							+ bundle.getString("productName");
					carInfo = CarInfo.fromString(cstr);
					currentCar.setDisplayStatus(carInfo, false);
				} else {
					// 已经认证的用户，保存所选车辆
					maintainModel.getsaveaiche(cid, carModel);
				}
				// Stored in both branches, so the last chosen model id persists in shared
				// preferences.
				SPHelper.GetEdit(this).putString("modelid", carModel).commit();
				break;
			case Ct_APPKey.MAT_MATCAR_APPOINT_CODE: {
				// The appointment screen's result is passed straight up to this screen's caller.
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			}
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {

			backToHome();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here (true) and ends the screen as canceled. Other keys go to the
		// default handling.
		boolean b = true;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			backToHome();
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	private void backToHome() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(userAuthReceiver,this);
	}

	@Override
	public void onClick(View v) {
		// The network check covers every click handled here, so nothing is validated offline.
		if (!NetworkHelper.DetectNetWork(this).isConect()) {
			ToastView toast = new ToastView(this, "当前无网");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			switch (v.getId()) {
			case R.id.txtDetect: {

				String distance1 = txtDistance.getText().toString();
				Integer distance2;
				// Integer.valueOf throws on non-digits or values outside int range; the catch
				// shows the same prompt as empty input. Accepted mileage is 1 to 1000000.
				try {
					if (StringHelper.isNullOrEmpty(distance1)) {
						ToastView toast = new ToastView(this,
								"请输入\n行驶公里数");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// A break inside the try leaves the whole switch, so no request is made.
						break;
					}
					distance2 = Integer.valueOf(distance1);
					if (distance2 <= 0 || distance2 > 1000000) {

						ToastView toast = new ToastView(this,
								"请输入\n有效行驶公里数");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					}
				} catch (Exception e) {
					ToastView toast = new ToastView(this, "请输入\n行驶公里数");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				// Post-increment compares the old value. The sixth valid click warns. Because that
				// click skips the else branch, isclickNum1 first compares as 12 on the thirteenth
				// valid click, which then hides the detect button for good.
				if(isclickNum++==6){
					ToastView toast3 = new ToastView(this,"请勿多次\n重复点击");
					toast3.setGravity(Gravity.CENTER, 0, 0);
					toast3.show();
				}else if(isclickNum1++==12){
					ToastView toast3 = new ToastView(this,"! 如需再体验\n请重新操作");
					toast3.setGravity(Gravity.CENTER, 0, 0);
					toast3.show();
					txtDetect.setVisibility(View.GONE);
				}
				// Only a car with a positive model id can be checked. The keyboard is hidden and
				// the loading area shown until the reply hides rlCheck again.
				if (carInfo != null && carInfo.getModelid() > 0) {// 选择车型
					InputMethodManager inputManager = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(txtDistance
							.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
					flCheckData.setVisibility(View.VISIBLE);
					rlCheck.setVisibility(View.VISIBLE);
					maintainModel.getqichepinpai(carInfo.getModelid()
							+ "", distance2 + "");
				} else {
					Intent intent = new Intent(this,
							AddCarActivity.class);
					startActivityForResult(intent, Ct_APPKey.MAT_ADDCAR_REQUEST_CODE);
					// Returns after opening car selection, but the click has already been counted
					// above.
					return;
				}

				break;
			}

			case R.id.btnAdd: {
				// Same validation as the detect click, but with a separate prompt when mileage
				// exceeds 1000000.
				Integer distance2 = 0;
				try {
					if (StringHelper.isNullOrEmpty(txtDistance.getText()
							.toString())) {
						ToastView toast = new ToastView(this,
								"请输入\n行驶公里数");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					} else {
						distance2 = Integer.valueOf(txtDistance.getText()
								.toString());
						if (distance2 <= 0) {

							ToastView toast = new ToastView(this,
									"请输入\n行驶公里数");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						} else if (distance2 > 1000000) {

							ToastView toast = new ToastView(this,
									"输入的行驶里程过大\n请重新输入");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}
					}
				} catch (Exception e) {
					distance2 = 0;
					ToastView toast = new ToastView(this, "请输入\n行驶公里数");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				// The chosen model, user car id and validated mileage go to the appointment
				// screen. Its OK result is relayed in onActivityResult.
				Intent intent = new Intent(this, MatAppointActivity.class);
				intent.putExtra("modelid", carInfo.getModelid());
				intent.putExtra("usercarid", carInfo.getUsercarid());
				intent.putExtra("distance", distance2);
				startActivityForResult(intent, Ct_APPKey.MAT_MATCAR_APPOINT_CODE);
			}

			// The btnAdd case has no break and falls through to here, which only breaks.
			default:
				break;
			}
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The check list arrived: show it and hide the loading area shown in onClick.
		if (url.endsWith(Constants_ectAPP.MatCheckList)) {
			data = A_aichebaoyang_aModel.data;
			adapter();
			rlCheck.setVisibility(View.GONE);
		} else if (url.endsWith(Constants_ectAPP.SaveUserCar)
				&& A_aichebaoyang_aModel.isSave) {

			// After a successful save, the user is reloaded by cid so the banner reflects the
			// stored car. A null reply leaves the display unchanged.
			UserService serce = new UserService(this,
					new UserService.IOperateListener() {
						@Override
						public void onLoaded(UserInfo uInfo) {
							if (uInfo != null) {
								carInfo = uInfo.getCarInfo();
								currentCar.setDisplayStatus(carInfo, false);
							}
						}
					});

			serce.getById(cid);

		}
	}

	/**
	 * Pull refresh and pull load are disabled in adapter(), so these listener callbacks have
	 * nothing to do.
	 */
	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}
}
