/*
 * Shows a maintenance order confirmation screen built from the extras of the launching Intent,
 * then submits the order and hands it on to payment. onCreate binds the views and starts
 * loadOrderTask on getIntent(). That task copies the extras into the activity's fields and builds
 * list rows off the main thread. It publishes the store header, then the appointment rows, then
 * the material rows with the total price. Tapping submit either opens login when no customer id is
 * known or runs saveOrderTask, which posts the fields of orderData and opens payment with the
 * returned order number. A successful payment result is passed back to this screen's caller, and
 * the screen closes.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.MaintenanceProductInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.zennolin.ecar.android.utils.interactive.ScrollUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainOrderActivity extends Activity {
	private MainTitle mainTitle;
	private TextView txtStoreName, txtAddr, txtSubmitOrder, txtScore, txtSumPrice;
	private RatingBar ratingStoreScore;
	private LinearLayout llServiceContainer;
	private ListView lvAppoint, lvMatItems;

	private StoreListAdapter appointAdapter, matAdapter;
	/**
	 * These are the lists the two adapters display. They start empty and are filled only on the
	 * main thread from loadOrderTask's own row lists.
	 */
	private List<Map<String, Object>> appointData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> matData = new ArrayList<Map<String, Object>>();

	/**
	 * Customer id, read in loadOrderTask from the stored value under key uid and replaced after a
	 * successful login. When null or empty, submitting goes to login instead.
	 */
	String cid;

	/**
	 * orderData is positional, as read by saveOrderTask: 0 store id, 1 user car id, 2 distance, 3
	 * time as yyyyMMddHHmm, 4 service type, 5 address, 6 invoice title, 7 pid. attrs holds the tag
	 * texts for the service container.
	 */
	private String[] orderData, attrs;
	private String storeName, storeAddr;
	/**
	 * sumPrice is kept in hundredths of the currency unit and is divided by 100 only for display.
	 */
	private int star, sumPrice, modelId;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtStoreName:
				Intent intent = new Intent(MaintainOrderActivity.this, MaintainStoreDetailActivity.class);
				intent.putExtra("OrderData", orderData);
				intent.putExtra("name", storeName);
				intent.putExtra("attr", attrs);
				intent.putExtra("star", star);
				intent.putExtra("address", storeAddr);
				intent.putExtra("modelid", modelId);
				startActivityForResult(intent, ContActivity.MAT_MATCAR_STORE_DETAIL_CODE);
				break;
			case R.id.txtSubmitOrder:
				// Without a customer id the user logs in first; the reply arrives as request LOGIN_REQUEST_CODE.
				if (StringHelper.isNullOrEmpty(cid)) {
					startActivityForResult(new Intent(MaintainOrderActivity.this, LoginActivity.class).putExtra(
							"modelId", modelId), ContActivity.LOGIN_REQUEST_CODE);
				} else {
					new saveOrderTask().execute();
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled; cancelled child screens leave this one unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Payment succeeded, so the payment screen's data is forwarded as this screen's result
			// and the screen closes.
			case ContActivity.MAT_MATCAR_ORDER_PAY_CODE:
				setResult(RESULT_OK, data);
				finish();
				break;
			case ContActivity.LOGIN_REQUEST_CODE:
				// After login, the customer id and the car in slot 1 of orderData are replaced,
				// but only if the user has car info and orderData has more than two entries. The
				// order is not resubmitted automatically, so the user taps submit again. The
				// broadcast is limited to this app's own package.
				if (data != null) {
					UserInfo userInfo = data.getParcelableExtra("userData");
					if (userInfo != null && userInfo.getCarInfo() != null && orderData != null && orderData.length > 2) {
						cid = userInfo.getCid();
						orderData[1] = userInfo.getCarInfo().getUsercarid() + "";
						Intent xIntent = new Intent("com.zennolin.ecar.android.user.auth");
						xIntent.setPackage(getPackageName());
						xIntent.putExtra("cid", cid);
						xIntent.putExtra("_id", userInfo);
						xIntent.putExtra("usercarid", userInfo.getCarInfo().getUsercarid());
						sendBroadcast(xIntent);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mat_order);
		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		txtStoreName = (TextView) findViewById(R.id.txtStoreName);
		txtAddr = (TextView) findViewById(R.id.txtAddr);
		txtSubmitOrder = (TextView) findViewById(R.id.txtSubmitOrder);
		txtScore = (TextView) findViewById(R.id.txtScore);
		txtSumPrice = (TextView) findViewById(R.id.txtSumPrice);
		ratingStoreScore = (RatingBar) findViewById(R.id.ratingStoreScore);
		llServiceContainer = (LinearLayout) findViewById(R.id.llServiceContainer);
		lvAppoint = (ListView) findViewById(R.id.lvAppoint);
		lvMatItems = (ListView) findViewById(R.id.lvMatItems);

		appointAdapter = new StoreListAdapter(this, appointData, R.layout.mat_order_list_item, new String[] { "name",
				"price" }, new int[] { R.id.txtItemTitle, R.id.txtItemValue });
		lvAppoint.setAdapter(appointAdapter);

		matAdapter = new StoreListAdapter(this, matData, R.layout.mat_order_list_item, new String[] { "name", "price" },
				new int[] { R.id.txtItemTitle, R.id.txtItemValue });
		lvMatItems.setAdapter(matAdapter);

		// Filling the views happens asynchronously, so the lists and header stay empty until the
		// task publishes.
		new loadOrderTask().execute(getIntent());

		mainTitle.setTitleText("订单确认");
		mainTitle.HideThers();
		txtSubmitOrder.setOnClickListener(onClickListener);
		txtStoreName.setOnClickListener(onClickListener);
	}

	/**
	 * Clears the container, which must be a LinearLayout, and adds one white tag per entry of ds.
	 * The background is picked by position from colorBgs, so ds may hold at most four entries. All
	 * tags share one LayoutParams instance.
	 */
	public void fillMatAttr(View container, String[] ds) {
		int[] colorBgs = new int[] { R.drawable.mat_appoint_list_pay_bg, R.drawable.mat_appoint_list_service_bg,
				R.drawable.mat_appoint_list_arrive_bg, R.drawable.mat_appoint_list_4s_bg };

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = DPIUtil.dip2px(3);
		int paddingH = DPIUtil.dip2px(5);
		int paddingV = DPIUtil.dip2px(3);
		params.setMargins(margin, margin, margin, margin);
		params.gravity = Gravity.CENTER;
		((LinearLayout) container).removeAllViews();

		for (int j = 0; j < ds.length; j++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(ds[j]);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundDrawable(getResources().getDrawable(colorBgs[j]));
			tv.setPadding(paddingH, paddingV, paddingH, paddingV);
			((LinearLayout) container).addView(tv);
		}
	}

	/**
	 * Takes the launching Intent, fills the activity fields and local row lists in the background,
	 * and hands the rows to the activity's lists on the main thread.
	 */
	class loadOrderTask extends AsyncTask<Intent, Integer, Boolean> {
		// rows are built here off the main thread and handed to the lists in onProgressUpdate
		// and onPostExecute
		private List<Map<String, Object>> appointData = new ArrayList<Map<String, Object>>();
		private List<Map<String, Object>> matData = new ArrayList<Map<String, Object>>();

		@Override
		protected Boolean doInBackground(Intent... params) {
			// Returning null here makes onPostExecute do nothing, the same as false.
			if (params == null || params.length < 1 || params[0] == null) {
				return null;
			}
			cid = SPHelper.GetValueByKey(MaintainOrderActivity.this, "uid");
			orderData = params[0].getStringArrayExtra("OrderData");
			storeName = params[0].getStringExtra("name");
			attrs = params[0].getStringArrayExtra("attr");
			star = params[0].getIntExtra("star", 0);
			storeAddr = params[0].getStringExtra("address");
			modelId = params[0].getIntExtra("modelid", 0);

			// Progress 0 shows the store header before any row is built. Progress 1 is published
			// only after all three appointment rows exist.
			if (orderData != null) {
				publishProgress(0);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", "预约时间");
				map.put("price", ResUtil.getCurTime(orderData[3], "yyyyMMddHHmm", "yyyy.MM.dd HH:mm"));
				appointData.add(map);

				map = new HashMap<String, Object>();
				map.put("name", "服务类型");
				// A service type of "1" shows as in-store maintenance; any other value shows as
				// on-site service.
				map.put("price", orderData[4].equals("1") ? "到店保养" : "上门服务");
				appointData.add(map);

				map = new HashMap<String, Object>();
				map.put("name", "发票抬头");
				map.put("price", orderData[6]);
				appointData.add(map);
				publishProgress(1);
			}

			// The matItems extra is expected to be present. arraycopy converts it to a typed array
			// and would throw ArrayStoreException if any element were not a
			// MaintenanceProductInfo.
			Parcelable[] parcelables = params[0].getParcelableArrayExtra("matItems");
			MaintenanceProductInfo[] infos = new MaintenanceProductInfo[parcelables.length];
			System.arraycopy(parcelables, 0, infos, 0, parcelables.length);
			// Prices add up in hundredths. For example, items priced 5000 and 7550 give sumPrice
			// 12550, which shows as 125.5 with 125 points, because the points use integer
			// division.
			sumPrice = 0;

			// Reports true only when at least one item exists. Otherwise the material list, total
			// and points are never set.
			if (infos != null && infos.length > 0) {
				for (MaintenanceProductInfo inf : infos) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", inf.getName());
					map.put("price", StringHelper.getCurrencyString(inf.getPrice() / 100.0));
					matData.add(map);
					sumPrice += inf.getPrice();
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The task's local rows are copied into the activity's list here on the main thread
			// before the adapter is notified.
			if (result != null && result) {
				MaintainOrderActivity.this.matData.addAll(matData);
				matAdapter.notifyDataSetChanged();
				ScrollUtil.setListViewHeightBasedOnChildren(lvMatItems);
				txtSumPrice.setText(StringHelper.getPriceString(sumPrice / 100.0));
				txtScore.setText("可得积分：" + (sumPrice / 100));
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// A value of -1, or anything other than a single value, is ignored.
			if (values == null || values.length != 1 || values[0] == -1) {
				return;
			} else if (values[0] == 0) {
				txtStoreName.setText(storeName);
				ratingStoreScore.setRating(star);
				txtAddr.setText(storeAddr);
				fillMatAttr(llServiceContainer, attrs);
			} else if (values[0] == 1) {
				MaintainOrderActivity.this.appointData.addAll(appointData);
				appointAdapter.notifyDataSetChanged();
				ScrollUtil.setListViewHeightBasedOnChildren(lvAppoint);
			}
		}

	}

	/**
	 * Posts the order built from orderData and cid, and returns a two-element array: the status
	 * and either the order number or the server message.
	 */
	class saveOrderTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			Map<String, String> map = ResUtil.getParams();
			map.put("cid", cid);
			map.put("storeid", orderData[0]);
			map.put("usercarid", orderData[1]);
			map.put("distance", orderData[2]);
			// The appointment time is reformatted from minute precision to the yyyyMMddHHmmss form
			// sent to the server.
			map.put("expdate", ResUtil.getCurTime(orderData[3], "yyyyMMddHHmm", "yyyyMMddHHmmss"));
			map.put("servicetype", orderData[4]);
			map.put("address", ResUtil.UrlEncode(orderData[5]));
			map.put("invoicetitle", ResUtil.UrlEncode(orderData[6]));
			map.put("pid", orderData[7]);
			try {
				// The parameters pass through ResUtil.encryParams before the POST. The free-text
				// address and invoice title are URL-encoded first.
				String ret = HttpHelper.post(ResUtil.getReqUrl("CreateMatOrder"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				// A server code of 0 yields {"0", orderno}; any other code yields {"-1", message}.
				// Network or JSON failures fall through and return null.
				if (jo.getInt("code") == 0) {
					String orderNo = jo.getString("orderno");
					return new String[] { "0", orderNo };
				} else {
					return new String[] { "-1", jo.getString("message") };
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// A null result, a wrong length or an empty status shows the generic failure toast. A
			// "-1" status shows the server's message unless that message is empty.
			if (result != null && result.length == 2 && !StringHelper.isNullOrEmpty(result[0])) {
				if (result[0].equals("0")) {
					Intent intent = new Intent(MaintainOrderActivity.this, MaintainPayActivity.class);
					intent.putExtra("cid", cid);
					intent.putExtra("orderNo", result[1]);
					// The payment reply returns as MAT_MATCAR_ORDER_PAY_CODE, and on RESULT_OK,
					// onActivityResult closes this screen.
					startActivityForResult(intent, ContActivity.MAT_MATCAR_ORDER_PAY_CODE);
				} else {
					Toast.makeText(MaintainOrderActivity.this,
							StringHelper.isNullOrEmpty(result[1]) ? "订单提交失败" : result[1],
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MaintainOrderActivity.this, "订单提交失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
