/*
 * Runs a one-tap rescue screen: a map filling half the display, an address field filled from the
 * located position, and a phone field prefilled from the stored "userName" value. getLocation
 * starts a location lookup whose callback hands each fix to showLocation, which centres the map,
 * draws a "your position" label and stores the coordinates in lat and lng. Pressing the call
 * button checks the phone length and the network, then sends those coordinates with the address
 * and phone through A_jiuyuanModel. The model answers through OnMessageResponse, which on success
 * offers to dial the hotline; when offline, the same dial prompt is reached through a notice
 * dialog and nothing is sent.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyDialog;
import com.BeeFramework.view.ToastView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valnovia.location.MyLocationBase;
import com.valnovia.location.NetworkLocation;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.A_jiuyuanModel;
import com.valnovia.severrOreceiver.UserService;
import com.valnovia.util.util.ClearEditText;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.zennolin.ecar.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RescueActivity extends Activity implements View.OnClickListener, BusinessResponse {

	private Button btnCall;// 一键救援Button
	private MapView mapView;
	private MyDialog mDialog;
	private ClearEditText txtAddress;
	private ClearEditText txtPhone;
	private Button txtLocation;
	/**
	 * Taken from mapView in getLocation; showLocation only runs from the location callback set up
	 * after that, so map is set before it is used.
	 */
	private BaiduMap map;
	private LinearLayout ct_rescue_ll_mapView;
	/**
	 * Sends the rescue request; because this activity is registered as its listener, the server
	 * reply comes back through OnMessageResponse.
	 */
	private A_jiuyuanModel a_jiuyuanModel;
	/**
	 * The stored "userName" value, used here as the default phone number.
	 */
	private String usrPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescue);
		Ct_intiTopTitle();
		a_jiuyuanModel = new A_jiuyuanModel(this);
		// Without this registration OnMessageResponse would never be called for the rescue
		// request.
		a_jiuyuanModel.addResponseListener(this);

		usrPhone = SPHelper.GetValueByKey(this, "userName");

		txtLocation = (Button) findViewById(R.id.txtLocation);
		btnCall = (Button) findViewById(R.id.btnCall);
		txtAddress = (ClearEditText) findViewById(R.id.txtAddress);
		txtPhone = (ClearEditText) findViewById(R.id.txtPhone);
		txtLocation.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		// The phone field keeps its empty state unless a stored value exists.
		if (!StringHelper.isNullOrEmpty(usrPhone)) {
			txtPhone.setText(usrPhone);
		}
		ct_rescue_ll_mapView = (LinearLayout) findViewById(R.id.ct_rescue_ll_mapView);
		ViewGroup.LayoutParams lp = ct_rescue_ll_mapView.getLayoutParams();
		// The params object belongs to the view and is changed before the first layout pass, so
		// the map container gets half the display height, e.g. a 1920 px tall display gives 960
		// px.
		lp.height = getWindowManager().getDefaultDisplay().getHeight() / 2;
		mapView = (MapView) findViewById(R.id.mapView);
		// Must follow the mapView lookup, because getLocation reads the map from mapView.
		getLocation();
	}

	// The map view follows the screen's lifecycle, so its resources are freed when it closes.
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	// topTitle
	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("一键e救援");
		TextView btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtLocation:
			// Runs the lookup again; the next fix moves the map, replaces the stored coordinates
			// and overwrites the address field.
			getLocation();
			break;
		case R.id.btnCall:
			final String address = txtAddress.getText().toString();// 地址
			final String mobile = txtPhone.getText().toString();// 号码

			// The check counts characters, not digits, so "1380013800" (10 characters) is rejected
			// and so is any 11-character text.
			if (StringHelper.isNullOrEmpty(mobile) || mobile.length() != 11) {
				ToastView toast = new ToastView(RescueActivity.this,
						"请检查\n您电话是否正确");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			// 网络判断
			if (!NetworkHelper.DetectNetWork(RescueActivity.this).isConect()) {
				final AlertDialog dialog = new AlertDialog.Builder(
						RescueActivity.this).create();
				// The custom layout is set after show(), because AlertDialog builds its own
				// content when shown and would replace a layout set earlier.
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				Window window = dialog.getWindow();
				window.setContentView(R.layout.dialog_layout1);
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setWindowAnimations(R.style.AnimBottom3);
				LinearLayout ll_0 = (LinearLayout) window
						.findViewById(R.id.ct_dialog_ll_0);
				// The shared dialog layout has two button rows; this screen hides row 0 and shows
				// row 2.
				ll_0.setVisibility(View.GONE);
				LinearLayout ll_02 = (LinearLayout) window
						.findViewById(R.id.ct_dialog_ll_2);
				ll_02.setVisibility(View.VISIBLE);
				TextView ct_all_dialog_tv_title=(TextView)window.findViewById(R.id.ct_all_dialog_tv_title);
				ct_all_dialog_tv_title.setText("e车保提示");
				TextView ct_all_dialog_tv_context = (TextView) window
						.findViewById(R.id.ct_all_dialog_tv_context);// 提示内容
				ct_all_dialog_tv_context
						.setText("您好！由于您当前位置特殊不能访问网络,\n您可拨打我们官方客服电话");
				TextView ct_all_dialog_tv_queding = (TextView) window
						.findViewById(R.id.ct_all_dialog_tv_queding);// 确定

				ct_all_dialog_tv_queding
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Confirming swaps the notice for the dial prompt, so the user is
								// two taps from calling.
								dialog.dismiss();
								mDialog = new MyDialog(RescueActivity.this,
										"e车保提示 ：是否请求援救", "4000000000");
								mDialog.show();
								mDialog.positive
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mDialog.dismiss();
												Intent intent = new Intent(
														Intent.ACTION_CALL,
														Uri.parse("tel:4000000000"));
												// ACTION_CALL dials at once instead of opening the
												// dialer, which needs the CALL_PHONE permission.
												startActivity(intent);
											}
										});
								mDialog.negative
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mDialog.dismiss();
											}
										});
							}
						});

				// Leaves the switch, so an offline tap never reaches the server request below.
				break;
		
			}
			// Before the first fix arrives there is no place to send help to, so nothing is sent.
			if (lat == 0 && lng == 0) {
				break;
			}
			// Sends the last coordinates stored by showLocation, e.g. 31.2 becomes "31.2".
			a_jiuyuanModel.getxichezhishu(String.valueOf(lat),
					String.valueOf(lng), address, mobile);
			break;
		default:
			break;
		}
	}

	/**
	 * Both stay 0 until the first fix reaches showLocation; its parameters share these names,
	 * hence the this. prefix there.
	 */
	private double lat, lng;

	/**
	 * Needs map set by getLocation and a non-null address; the stored coordinates are the ones the
	 * call button later sends.
	 */
	private void showLocation(final double lat, final double lng,
			final String address, final float radius) {// 将所在位置显示在地图
		LatLng llText = new LatLng(lat, lng);
		// The builder starts from the current status, so only the centre changes and the current
		// zoom is kept.
		MapStatus ms = new MapStatus.Builder(map.getMapStatus())
				.target(llText).build();
		// 定义地图状态
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		// Animates rather than jumps, so the view slides to the new centre.
		map.animateMapStatus(u);

		map.setMyLocationEnabled(true);
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(radius)
				.direction(100).latitude(lat).longitude(lng).build();
		// 设置定位数据
		map.setMyLocationData(locData);
		// 设置文字覆盖物
		Button button = new Button(this);
		button.setBackgroundResource(R.drawable.icon_map_pop_bg);
		button.setText("您的位置");
		button.setTextColor(getResources().getColor(
				R.color.mat_order_list_item_value));
		button.setGravity(Gravity.CENTER);
		// A y offset of 0 anchors the label right at the location point.
		InfoWindow infoWindow = new InfoWindow(button, llText, 0);
		map.showInfoWindow(infoWindow);

		this.lat = lat;
		this.lng = lng;
		// Keeps the text before the first comma, e.g. "Main St,Block 5" becomes "Main St"; text
		// without a comma is kept whole.
		String[] loc = address.split(",");
		txtAddress.setText(loc[0]);
	}

	private void getLocation() {
		map = mapView.getMap();
		// zoomBy adds 17 to the current zoom level rather than setting the level to 17.
		map.animateMapStatus(MapStatusUpdateFactory.zoomBy(17));

		MyLocationBase locBase = new MyLocationBase(this,
				new NetworkLocation.LocationCallback() {

					// Left empty, so only locationDataArrived updates the screen.
					@Override
					public void locationChanged(double lat, double lng,
							String address) {

					}

					@Override
					public void locationDataArrived(double lat, double lng,
							String address, float radius, float derect,
							String[] detailLoc) {
						showLocation(lat, lng, address, radius);
						// Besides updating the screen, each fix is also forwarded with detailLoc
						// to UserService.refreshCurrentLocation.
						UserService service = new UserService(
								RescueActivity.this, null);
						service.refreshCurrentLocation(lat, lng, address,
								detailLoc);
					}
				});
		locBase.getLocation();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the rescue endpoint's reply is handled; any other URL is ignored.
		if (url.endsWith(Constants_ectAPP.Rescue)) {
			// istrue is read from the model after it has parsed this reply.
			if (a_jiuyuanModel.istrue) {
				mDialog = new MyDialog(RescueActivity.this, "e车保提示 ：是否请求援救",
						"4000000000");
				mDialog.show();
				mDialog.positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:4000000000"));
						startActivity(intent);
					}
				});
				mDialog.negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

			} else {
				ToastView toast = new ToastView(RescueActivity.this,
						"援救失败\n" + jo.getString("message"));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
