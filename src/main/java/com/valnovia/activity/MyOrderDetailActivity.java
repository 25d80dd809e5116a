/*
 * Shows one order's details and the actions allowed on it: cancel, pay, review or share. Header
 * fields first come from the "orderData" map passed in by the caller. They are then overwritten
 * when the detail request sent in onCreate answers in OnMessageResponse, which also fills both
 * lists and rebuilds the action buttons from the returned OrderInfo. All buttons share one click
 * handler, which tells them apart by their text and stores that text in val. A later back press
 * uses val to decide whether to report RESULT_OK. Paying and cancelling both end by requesting the
 * detail again, so the screen reflects the new order state.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyDialog;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.OrderInfo;
import com.zennolin.ecar.android.MyOrderShareActivity;
import com.valnovia.model_request.C_wodingdanModel;
import com.valnovia.model_request.C_wodingdanxiangqingModel;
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

public class MyOrderDetailActivity extends Activity implements BusinessResponse, View.OnClickListener {
	C_wodingdanxiangqingModel c_wodingdanxiangqingModel;
	private StoreListAdapter usrAdapter;
	private StoreListAdapter matAdapter;
	private LayoutInflater mInflater;
	private ListView lvUserInfo;
	private ListView lvMatItems;

	private LinearLayout llOperator;

	private TextView txtOrderNo;
	private TextView txtProvider;
	private TextView txtServiceType;
	private TextView txtCarModel;
	private TextView txtPayAmount;
	private TextView txtPayAmountTitle;

	/**
	 * Rows for the info list, replaced by the model's list on each detail reply.
	 */
	private List<Map<String, Object>> usrData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> matData = new ArrayList<Map<String, Object>>();

	/**
	 * Index 0 is the on-site badge, index 1 the to-store badge.
	 */
	private Drawable[] servDrawables;
	private Drawable[] btnBgDrawables;

	/**
	 * Both prices come in hundredths of the currency unit, as the /100.0 in OnMessageResponse
	 * shows.
	 */
	private int sumServicePrice;
	private int sumPrice;

	/**
	 * Null until the first detail reply, so the buttons that read it only exist after that reply.
	 */
	private OrderInfo order;

	private String cid;
	Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail);
		// The caller must pass a HashMap under "orderData" holding orderno, storename, carname and
		// servicetype, because findbyid calls toString on each of them.
		map = (HashMap<String, Object>) this.getIntent().getSerializableExtra("orderData");
		cid = SPHelper.GetValueByKey(this, "uid");
		Ct_intiTopTitle();
		findbyid();
		c_wodingdanxiangqingModel = new C_wodingdanxiangqingModel(this);
		c_wodingdanxiangqingModel.addResponseListener(this);
		// The detail reply is handled in OnMessageResponse under the MatOrderDetail URL.
		c_wodingdanxiangqingModel.gethuoqudingdanxqs(cid, "" + map.get("orderno"));
	}

	// 顶部
	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the last button tapped was pay, the caller gets RESULT_OK so it can react to
				// a possible payment; otherwise the screen just closes.
				if (val.equals("支付")) {
					MyOrderDetailActivity.this.setResult(RESULT_OK);
					MyOrderDetailActivity.this.finish();
				} else {
					MyOrderDetailActivity.this.finish();
				}
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("订单详情");

		TextView btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (val.equals("支付")) {
				MyOrderDetailActivity.this.setResult(RESULT_OK);
				MyOrderDetailActivity.this.finish();
			} else {
				MyOrderDetailActivity.this.finish();
			}
			// Consumes the back key so the result logic above is used instead of the default
			// finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findbyid() {
		txtServiceType = (TextView) findViewById(R.id.txtServiceType); // 服务方式
		txtOrderNo = (TextView) findViewById(R.id.txtOrderNo); // 订单编号
		txtProvider = (TextView) findViewById(R.id.txtProvider); // 服务供应商
		txtCarModel = (TextView) findViewById(R.id.txtCarModel); // 车型
		txtPayAmount = (TextView) findViewById(R.id.txtPayAmount); // 总价
		llOperator = (LinearLayout) findViewById(R.id.llOperator); // 操作-按钮组
		txtPayAmountTitle = (TextView) findViewById(R.id.txtPayAmountTitle); // 总价-标题
		lvUserInfo = (ListView) findViewById(R.id.lvUserInfo); // 信息列表
		lvMatItems = (ListView) findViewById(R.id.lvMatItems); // 服务类型列表

		servDrawables = new Drawable[] { getResources().getDrawable(R.drawable.my_order_list_service_sm_bg), // 上门
				getResources().getDrawable(R.drawable.my_order_list_service_dd_bg) // 到店
		};

		btnBgDrawables = new Drawable[] { getResources().getDrawable(R.drawable.mat_order_input_rect_bg),
				getResources().getDrawable(R.drawable.main_verification_bg)
		};

		txtOrderNo.setText(map.get("orderno").toString());
		txtProvider.setText(map.get("storename").toString());
		txtCarModel.setText(map.get("carname").toString());
		// A servicetype of "1" means to-store service and badge index 1; any other value means
		// on-site and index 0.
		Boolean isDD = map.get("servicetype").toString().equals("1");
		txtServiceType.setText((isDD ? "到店服务" : "上门服务"));
		txtServiceType.setBackgroundDrawable(isDD ? servDrawables[1] : servDrawables[0]);
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initOperator() {
		// Clears the buttons from any earlier reply, since this runs again after each reload.
		llOperator.removeAllViews();
		View item = null;
		TextView txtCancel = null;
		int btnNums = 0;
		// Cancel and pay are added whenever their flags are set; review and share are added only
		// while fewer than two buttons are present, so at most two appear. For example, cancelbtn
		// 1, paybtn 0 and commentbtn 1 give cancel and review, and share is skipped.
		if (order.getCancelbtn() == 1) {
			item = mInflater.inflate(R.layout.my_order_list_btn_cancel, llOperator, false);
			txtCancel = (TextView) item.findViewById(R.id.txtCancel);
			txtCancel.setTag(order.getOrderno());
			txtCancel.setText("取消");
			txtCancel.setOnClickListener(this);
			llOperator.addView(txtCancel);
			btnNums++;
		}

		if (order.getPaybtn() == 1) {
			item = mInflater.inflate(R.layout.my_order_list_btn_pay, llOperator, false);
			TextView txtPay = (TextView) item.findViewById(R.id.txtPay);
			txtPay.setText("支付");
			txtPay.setTag(order.getOrderno());
			txtPay.setOnClickListener(this);
			llOperator.addView(txtPay);
			btnNums++;
		}

		if (order.getCommentbtn() == 1 && btnNums < 2) {
			item = mInflater.inflate(R.layout.my_order_list_btn_normal, llOperator, false);
			txtCancel = (TextView) item.findViewById(R.id.txtCancel);
			txtCancel.setText("评价");
			txtCancel.setTag(order.getOrderno());
			txtCancel.setOnClickListener(this);
			llOperator.addView(txtCancel);
			btnNums++;
		}

		// Share is offered only for orders that have no pay button.
		if (order.getPaybtn() == 0 && btnNums < 2) {
			item = mInflater.inflate(R.layout.my_order_list_btn_share, llOperator, false);
			txtCancel = (TextView) item.findViewById(R.id.txtCancel);
			txtCancel.setText("分享");
			txtCancel.setTag(order.getOrderno());
			txtCancel.setOnClickListener(this);
			llOperator.addView(txtCancel);
			btnNums++;
		}

		llOperator.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Remembered so a later back press can tell that pay was chosen.
		val = ((TextView) v).getText().toString();
		Map<String, Object> dmap = new HashMap<String, Object>();
		dmap.put("orderno", order.getOrderno());
		dmap.put("totalamount", order.getTotalamount());
		dmap.put("carname", order.getCarname());
		dmap.put("servicetype", order.getServicetype());
		dmap.put("storename", order.getStorename());
		// The expiry time is reformatted from yyyyMMddHHmmss to yyyy.MM.dd HH:mm for the next
		// screen.
		dmap.put("expdate", ResUtil.getCurTime(order.getExpdate(), "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
		dmap.put("orderstatus", "" + order.getOrderstatus());
		Intent intent = null;
		if (val.equals("评价")) {
			intent = new Intent(MyOrderDetailActivity.this, MyOrderReviewActivity.class);
			intent.putExtra("orderData", (HashMap<String, Object>) dmap);
			startActivityForResult(intent, Ct_APPKey.ACOUNT_MYORDER_REVIEW_REQUEST_CODE);
		} else if (val.equals("分享")) {
			intent = new Intent(MyOrderDetailActivity.this, MyOrderShareActivity.class);
			intent.putExtra("orderData", (HashMap<String, Object>) dmap);
			startActivityForResult(intent, Ct_APPKey.ACOUNT_MYORDER_SHARE_REQUEST_CODE);
		} else if (val.equals("支付")) {
			intent = new Intent(MyOrderDetailActivity.this, MaintainPayActivity.class);
			intent.putExtra("orderData", (HashMap<String, Object>) dmap);
			intent.putExtra("cid", cid);
			intent.putExtra("orderNo", order.getOrderno());
			startActivityForResult(intent, Ct_APPKey.ACOUNT_MYORDER_PAY_REQUEST_CODE);
		} else if (val.equals("取消")) {
			final MyDialog mDialog = new MyDialog(this, "e车保 温馨提示", "您确认要取消该笔订单？");
			mDialog.show();
			mDialog.positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// A separate model sends the cancel call; its reply still comes back to this
					// activity's OnMessageResponse under the OrderCancel URL.
					C_wodingdanModel cancelModel = new C_wodingdanModel(MyOrderDetailActivity.this);
					cancelModel.addResponseListener(MyOrderDetailActivity.this);
					cancelModel.getquxiaodingdan(cid, order.getOrderno());
				}
			});
			mDialog.negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only a successful payment reloads the details; results from review and share are
			// ignored.
			case Ct_APPKey.ACOUNT_MYORDER_PAY_REQUEST_CODE:

				c_wodingdanxiangqingModel.gethuoqudingdanxqs(cid, "" + map.get("orderno"));
				break;
			}
		}
	}

	/**
	 * Text of the last tapped action button; "" until a button is tapped, so back simply finishes.
	 */
	String val = "";

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(Constants_ectAPP.MatOrderDetail)) {
			usrData = c_wodingdanxiangqingModel.usrData;
			matData = c_wodingdanxiangqingModel.matData;
			order = c_wodingdanxiangqingModel.order;
			sumPrice = c_wodingdanxiangqingModel.sumPrice;
			sumServicePrice = c_wodingdanxiangqingModel.sumServicePrice;

			// The info list shows each row's "_id" as its title and "carname" as its value.
			usrAdapter = new StoreListAdapter(this, usrData, R.layout.mat_order_list_item, new String[] { "_id",
					"carname" }, new int[] { R.id.txtItemTitle, R.id.txtItemValue });
			lvUserInfo.setAdapter(usrAdapter);
			ScrollUtil.setListViewHeightBasedOnChildren(lvUserInfo);
			txtPayAmount.setText("¥ " + StringHelper.getPriceString((sumPrice + sumServicePrice) / 100.0));
			// This overwrites the line above: a paid order (paybtn 0) shows totalamount and an
			// unpaid one shows payamount, e.g. 12345 shows as 123.45.
			txtPayAmount.setText(StringHelper.getCurrencyString((order.getPaybtn() == 0 ? order.getTotalamount()
					/ 100.0 : order.getPayamount() / 100.0)));
			// "支付金额" labels an amount already paid, "应付金额" one still due.
			txtPayAmountTitle.setText(order.getPaybtn() == 0 ? "支付金额：" : "应付金额：");

			txtOrderNo.setText(order.getOrderno()); // 订单编号
			txtProvider.setText(order.getStorename());
			txtCarModel.setText(order.getCarname()); // 车型

			Boolean isDD = order.getServicetype() == 1;
			txtServiceType.setText((isDD ? "到店服务" : "上门服务"));
			txtServiceType.setBackgroundDrawable(isDD ? servDrawables[1] : servDrawables[0]);
			// Runs before the service list is filled, so the buttons match the freshly loaded
			// order.
			initOperator();
			// 加载服务内容列表
			matAdapter = new StoreListAdapter(this, matData, R.layout.mat_order_list_item, new String[] { "name",
					"price" }, new int[] { R.id.txtItemTitle, R.id.txtItemValue });
			lvMatItems.setAdapter(matAdapter);
			ScrollUtil.setListViewHeightBasedOnChildren(lvMatItems);
		} else if (url.endsWith(Constants_ectAPP.OrderCancel) && jo.getInt("code") == 0) {
			ToastView toast = new ToastView(this, "订单取消成功");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Reloads the details so the header and buttons show the cancelled state.
			c_wodingdanxiangqingModel.gethuoqudingdanxqs(cid, "" + map.get("orderno"));
		}
	}

}
