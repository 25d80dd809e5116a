/*
 * Shows an order confirmation screen for a maintenance booking, built from the launching Intent's
 * extras: the store's name, rating, address and tags, an order-data string array and an array of
 * product parcelables. onCreate binds the views, reads the extras and the logged-in user's car,
 * then setzhi fills two list views and the total price. Tapping submit opens the login screen when
 * no user id is stored, or else sends the order through the request model. OnMessageResponse then
 * opens payment or shows the error. After a login, a default car may be saved, and the reloaded
 * user's car id is written back into the order data.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.MaintenanceProductInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.model_request.A_aichebaoyang_aModel;
import com.valnovia.severrOreceiver.UserService;
import com.valnovia.severrOreceiver.UserService.IOperateListener;
import com.valnovia.util.util.ClearEditText;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.utils.interactive.ScrollUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainOrderActivity extends Activity implements OnClickListener,
		BusinessResponse {

	private TextView txtStoreName, txtAddr, txtSubmitOrder;
	private TextView txtScore, txtSumPrice;
	private RatingBar ratingStoreScore;
	private LinearLayout llServiceContainer;
	private ListView lvMatItems, lvAppoint;
	private StoreListAdapter matAdapter, appointAdapter;
	/**
	 * Raw parcelables from the "matItems" extra; setzhi copies them into a MaintenanceProductInfo
	 * array before reading prices.
	 */
	Parcelable[] _products;
	private String storeName, storeAddr;
	String cid;
	/**
	 * Prices and fees are whole hundredths of the currency unit; they are divided by 100.0 only
	 * for display.
	 */
	private int star, modelId, sumPrice, sumServicePrice;
	ClearEditText matorder_ct_edt;
	String usercarid;
	A_aichebaoyang_aModel a_aichebaoyang_aModel;
	private List<Map<String, Object>> appointData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> matData = new ArrayList<Map<String, Object>>();
	private String[] attrs;
	/**
	 * Indexes read here: 1 receives the user's car id after a car is saved, 3 is a yyyyMMddHHmm
	 * time, 4 is "1" for in-store service, and 6 is the invoice title.
	 */
	private String[] orderData;
	/**
	 * Stays empty until a plate comes from the stored car info or from the edit field on submit.
	 */
	String platenumber="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mat_order);
		Ct_intiTopTitle();
		// Views must be bound before initData, because initData may set a hint on the plate field
		// and disable it.
		findById();
		initData();
		a_aichebaoyang_aModel = new A_aichebaoyang_aModel(this);
		a_aichebaoyang_aModel.addResponseListener(this);
		setzhi();
		txtSubmitOrder.setOnClickListener(this);
		txtStoreName.setOnClickListener(this);

	}

	/**
	 * 设置数值
	 */
	private void setzhi() {

		txtStoreName.setText(storeName);
		ratingStoreScore.setRating(star);
		txtAddr.setText(storeAddr);
		fillMatAttr(llServiceContainer, attrs);
		if (orderData != null) {

			Map<String, Object> datas1 = new HashMap<String, Object>();
			datas1.put("name", "预约时间");
			// Reformats the booking time, for example "202401051430" becomes "2024.01.05 14:30".
			datas1.put("price", ResUtil.getCurTime(orderData[3],
					"yyyyMMddHHmm", "yyyy.MM.dd HH:mm"));
			appointData.add(datas1);

			Map<String, Object> datas2 = new HashMap<String, Object>();
			datas2.put("name", "服务类型");
			datas2.put("price",
					orderData[4].equals("1") ? "到店保养" : "上门服务");
			appointData.add(datas2);

			Map<String, Object> datas3 = new HashMap<String, Object>();
			datas3.put("name", "发票抬头");
			datas3.put("price", orderData[6]);
			appointData.add(datas3);
		}
		appointAdapter = new StoreListAdapter(this, appointData,
				R.layout.mat_order_list_item,

				new String[] { "name", "price" }, new int[] {
						R.id.txtItemTitle, R.id.txtItemValue });
		lvAppoint.setAdapter(appointAdapter);
		ScrollUtil.setListViewHeightBasedOnChildren(lvAppoint);

		// The products are copied into a typed array so that each element can be read for its
		// name, price and fee.
		MaintenanceProductInfo[] products = new MaintenanceProductInfo[this._products.length];
		System.arraycopy(this._products, 0, products, 0,
				this._products.length);

		sumPrice = 0;
		sumServicePrice = 0;
		// With no products, the product list, the total price and the score text are all left
		// unset.
		if (products != null && products.length > 0) {
			for (MaintenanceProductInfo pi : products) {
				Map<String, Object> datas = new HashMap<String, Object>();
				datas.put("name", pi.getName());
				datas.put("price",
						StringHelper.getCurrencyString(pi.getPrice() / 100.0));
				matData.add(datas);
				sumPrice += pi.getPrice();
				sumServicePrice += pi.getFee();
			}
			
			// One extra row holds the summed service fees and is appended after the product rows.
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("name", "服务费");
			datas.put("price",
					StringHelper.getCurrencyString(sumServicePrice / 100.0));
			matData.add(datas);
			matAdapter = new StoreListAdapter(this, matData,
					R.layout.mat_order_list_item,

					new String[] { "name", "price" }, new int[] {
							R.id.txtItemTitle, R.id.txtItemValue });
			lvMatItems.setAdapter(matAdapter);
			ScrollUtil.setListViewHeightBasedOnChildren(lvMatItems);
			// For example, prices 12000 and 3000 with fees 500 and 500 give 15000 + 1000 = 16000,
			// which is shown as a price of 160.0.
			txtSumPrice.setText(StringHelper
					.getPriceString((sumPrice + sumServicePrice) / 100.0));
			// Points come from integer division of the total, so 16050 hundredths gives 160 points
			// and the cents are dropped.
			txtScore.setText("可得积分："
					+ ((sumPrice + sumServicePrice) / 100));

		}

	}

	/**
	 * 获得数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing int extras default to 0; the array and string extras are read as they are,
			// with no defaults.
			orderData = intent.getStringArrayExtra("OrderData");
			storeName = intent.getStringExtra("name");
			attrs = intent.getStringArrayExtra("attr");
			star = intent.getIntExtra("star", 0);
			storeAddr = intent.getStringExtra("address");
			modelId = intent.getIntExtra("modelid", 0);

			_products = intent.getParcelableArrayExtra("matItems");
		}
		// The stored "uid" serves as the customer id; when it is null or empty, submit sends the
		// user to login.
		cid = SPHelper.GetValueByKey(this, "uid");
		if (WelcomeActivity.ctuserInfo != null
				&& WelcomeActivity.ctuserInfo.getCarInfo() != null) {

			// When the user has no car info, usercarid stays null and is passed to the order
			// request as is.
			usercarid = WelcomeActivity.ctuserInfo.getCarInfo()
					.getUsercarid()
					+ "";
			platenumber=WelcomeActivity.ctuserInfo.getCarInfo().getPlatenumber();
			// A known plate is shown as a hint and the field is locked, so submit uses the stored
			// plate.
			if (!StringHelper.isNullOrEmpty(platenumber)){
				matorder_ct_edt.setHint(platenumber);
				matorder_ct_edt.setEnabled(false);
			}

		}
	

	}

	/**
	 * 寻找id
	 */
	private void findById() {
		txtStoreName = (TextView) findViewById(R.id.txtStoreName);
		txtAddr = (TextView) findViewById(R.id.txtAddr);
		txtSubmitOrder = (TextView) findViewById(R.id.txtSubmitOrder);

		txtScore = (TextView) findViewById(R.id.txtScore);
		txtSumPrice = (TextView) findViewById(R.id.txtSumPrice);
		ratingStoreScore = (RatingBar) findViewById(R.id.ratingStoreScore);
		llServiceContainer = (LinearLayout) findViewById(R.id.llServiceContainer);
		matorder_ct_edt = (ClearEditText) findViewById(R.id.matorder_ct_edt);
		lvAppoint = (ListView) findViewById(R.id.lvAppoint);
		lvMatItems = (ListView) findViewById(R.id.lvMatItems);
	}

	/**
	 * 顶部导航栏点击事件
	 */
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
		tvTitle.setText("订单确认");

		TextView btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Ct_APPKey.MAT_MATCAR_ORDER_PAY_CODE:
				// After a successful payment, the result and its data are passed on to this
				// screen's caller, and the screen closes.
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			case Ct_APPKey.LOGIN_REQUEST_CODE:// 登陆回调
				if (data != null) {
					UserInfo userInfo = (UserInfo) data
							.getParcelableExtra("userData");
					if (userInfo != null)
						cid = userInfo.getCid();
					// A default car is saved only when the returned user has car info and the
					// order data holds more than two entries. The reply is handled in the
					// SaveUserCar branch of OnMessageResponse.
					if (userInfo != null && userInfo.getCarInfo() != null
							&& orderData != null && orderData.length > 2) // 保存一辆默认车
					{
						// The model id for the saved car is read from shared preferences, not
						// taken from the modelId extra.
						String modelid = SPHelper.GetValueByKey(this,
								"modelid");
						a_aichebaoyang_aModel.getsaveaiche(cid, modelid);

					}

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtStoreName:
			Intent intent = new Intent(this, MaintainStoreDetailActivity.class);
			// The store detail screen gets the same extras this screen received, except the
			// product array.
			intent.putExtra("OrderData", orderData);
			intent.putExtra("name", storeName);
			intent.putExtra("attr", attrs);
			intent.putExtra("star", star);
			intent.putExtra("address", storeAddr);
			intent.putExtra("modelid", modelId);
			startActivityForResult(intent, Ct_APPKey.MAT_MATCAR_STORE_DETAIL_CODE);
			break;
		case R.id.txtSubmitOrder:
			if (StringHelper.isNullOrEmpty(cid)) {
				Intent intent1 = new Intent(this, LoginActivity.class)
						.putExtra("modelId", modelId);
				startActivityForResult(intent1, Ct_APPKey.LOGIN_REQUEST_CODE);

			} else {
				
				// With no stored plate, the typed text becomes the plate. An empty field shows a
				// hint toast, and the break leaves the switch without sending.
				if( StringHelper.isNullOrEmpty(platenumber))
				{
					platenumber=matorder_ct_edt.getText().toString();
					if (StringHelper.isNullOrEmpty(platenumber)) {

						ToastView toast = new ToastView(this, "请输入正确车牌号\n 如：湘A12345");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						break;
					}
				}
				
				else if (!StringHelper.isNullOrEmpty(matorder_ct_edt.getText()
						.toString())) {
					platenumber = matorder_ct_edt.getText().toString();
				}
			
				// The server's reply arrives in OnMessageResponse under the CreateMatOrder url.
				a_aichebaoyang_aModel.getsaveOrder(cid, usercarid, orderData,platenumber);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 填充
	 * 
	 * @param container
	 *            填充容器
	 * @param ds
	 *            填充数据
	 */
	public void fillMatAttr(View container, String[] ds) {
		// Tag j uses background j, so ds can hold at most four entries.
		int[] colorBgs = new int[] { R.drawable.mat_appoint_list_pay_bg,
				R.drawable.mat_appoint_list_service_bg,
				R.drawable.mat_appoint_list_arrive_bg,
				R.drawable.mat_appoint_list_4s_bg };
		// One LayoutParams object is shared by every tag; the margins and padding below are raw
		// pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = 6;
		int paddH = 4;
		int paddV = 4;
		params.setMargins(margin, margin, margin, margin);
		params.gravity = Gravity.CENTER;
		((LinearLayout) container).removeAllViews();
		for (int j = 0; j < ds.length; j++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(params);
			textView.setText(ds[j]);
			textView.setTextColor(Color.WHITE);

			textView.setBackgroundDrawable(getResources().getDrawable(
					colorBgs[j]));
			textView.setPadding(paddH, paddV, paddH, paddV);
			((LinearLayout) container).addView(textView);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(Constants_ectAPP.CreateMatOrder)) {
			// The model keeps its result in a static array: rel[0] "0" means success and rel[1] is
			// the order number. On failure, rel[1] is the message, and a default text is shown
			// when it is empty.
			if (A_aichebaoyang_aModel.rel[0].equals("0")) {
				Intent intent = new Intent(this, MaintainPayActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("orderNo", A_aichebaoyang_aModel.rel[1]);
				startActivityForResult(intent, Ct_APPKey.MAT_MATCAR_ORDER_PAY_CODE);
			} else {

				Toast.makeText(
						this,
						StringHelper.isNullOrEmpty(A_aichebaoyang_aModel.rel[1]) ? "订单提交失败"
								: A_aichebaoyang_aModel.rel[1],
						Toast.LENGTH_SHORT).show();
			}
		} else
			// 保存用户车辆
			if (url.endsWith(Constants_ectAPP.SaveUserCar)
					&& A_aichebaoyang_aModel.isSave) {

				// The user is fetched again by cid so that the new car's plate and id are known.
				new UserService(this, new IOperateListener() {
					@Override
					public void onLoaded(UserInfo userInfo) {

						if (userInfo != null) {
							// The reloaded user replaces the shared user info held by
							// WelcomeActivity.
							WelcomeActivity.setCtuserInfo(userInfo);

							platenumber=userInfo.getCarInfo().getPlatenumber();
							if (!StringHelper.isNullOrEmpty(platenumber)){
								matorder_ct_edt.setHint(platenumber);
								matorder_ct_edt.setEnabled(false);
							}
							// The new car id is written into orderData[1] so that a later submit
							// sends it with the order data.
							orderData[1] = userInfo.getCarInfo().getUsercarid()
									+ "";
							// The broadcast carries the customer id, the full user and the car id.
							Intent intent = new Intent(
									Constants_ectAPP.BOARDCAST_FLAG_USER_AUTH);
							intent.putExtra("cid", cid);
							intent.putExtra("_id", userInfo);
							intent.putExtra("usercarid", userInfo.getCarInfo()
									.getUsercarid());
							sendBroadcast(intent);

						}

					}
				}).getById(cid);

			}
	}

}
