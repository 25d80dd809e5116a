/*
 * Runs the confirm-and-pay screen for a car-wash order, and first sends the user to LoginActivity
 * if no stored "uid" exists. Once a user is known, initCtrls binds the views and starts
 * loadOrderTask, which creates the order on the server and fills the balance, payable price, order
 * number and coupon list. calcTotalAmount turns the chosen coupon and the balance checkbox into
 * the amount still to pay. Tapping pay runs orderPayTask, then startPay hands off to Alipay
 * (result through handler) or WeChat (result through wxPayReceiver). Both paths meet in
 * processPayResult, and payReturn sends the order back to the caller.
 */
package com.valnovia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zennolin.ecar.android.model.CouponInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.utils.pay.ali.PayResult;
import com.valnovia.severrOreceiver.WXPayReceiver;
import com.valnovia.util.util.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车清洗订单查看、支付界面
 */
public class WashOrderActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The message code that the Alipay worker thread posts to handler, carrying the raw result
	 * string in msg.obj.
	 */
	private static final int PAY_ALI_RET_FLAG = 0x01;

	private MainTitle mainTitle;
	private RadioGroup rgPayMode;
	private RadioButton btnZFB;
	private CheckBox btnBalance;
	private TextView txtStoreName;
	private TextView txtItemName;
	private TextView txtOrderPrice;
	private TextView txtPayAmount;
	private TextView txtCoupon;
	private TextView txtPay;

	/**
	 * 0 means no channel, 1 Alipay and 2 WeChat, taken from the radio group and sent to the server
	 * as "type".
	 */
	private int payMode = 0;
	private String cid;
	private String storeId;
	private String storeName;
	private String cleanId;
	private String cleanName;
	private String cleanPrice;
	private String orderNo;
	/**
	 * balance, paymoney and amount are integer hundredths of the currency unit, since every
	 * display divides them by 100.0.
	 */
	private int balance;
	private int paymoney;
	private int amount;

	private int balanceUsedValue; // 本次消费需要使用的余额
	private AlertDialog dialog;
	/**
	 * Built when the field is initialised; startPay registers the app id from each pay response
	 * before sending the request.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	PayReq req;
	private CouponInfo[] coupons;
	/**
	 * Counts as a coupon choice only while it is between 0 and coupons.length - 1; any other
	 * value, including coupons.length from the dialog's last row, means no coupon.
	 */
	private int curCouponIndex;
	private final String noCoupon = "不使用优惠券"; // 索引号为-1时表示没有使用优惠券
	private WXPayReceiver wxPayReceiver;
	/**
	 * Set by processPayResult when a payment fails, so that leaving the screen afterwards reports
	 * "pay_no" with RESULT_OK instead of a bare cancel.
	 */
	private boolean isCanceled = false; // 是否已经点击取消


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.wash_store_order);

		// An empty stored uid makes initData open the login screen instead of building the page.
		initData(SPHelper.GetValueByKey(this, "uid"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same exit path as the title bar's return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHome();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login request is handled, but a cancel from any started activity leaves this
		// screen through backToHome.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Ct_APPKey.LOGIN_REQUEST_CODE: {
				if (data != null) {
					UserInfo userInfo = data.getParcelableExtra("userData");
					if (userInfo != null) {
						// Broadcasts the new login to other listeners before the page is built
						// with the returned cid.
						Intent xIntent = new Intent(
								Constants_ectAPP.BOARDCAST_FLAG_USER_AUTH);
						xIntent.putExtra("cid", userInfo.getCid());
						xIntent.putExtra("_id", userInfo);
						xIntent.putExtra(
								"usercarid",
								userInfo.getCarInfo() != null ? userInfo
										.getCarInfo().getUsercarid() : -1);
						sendBroadcast(xIntent);

						initData(userInfo.getCid());
					}
				}
				break;
			}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			backToHome();
		}
	}

	/**
	 * Once a payment has failed, leaving still returns an order result marked as unpaid; otherwise
	 * the caller just gets RESULT_CANCELED.
	 */
	private void backToHome() {
		if (isCanceled) {
			payReturn(false, "", "");
		} else {
			this.setResult(RESULT_CANCELED);
			finish();
		}

	}


	private void initData(String cid) {
		this.cid = cid;

		if (!StringHelper.isNullOrEmpty(this.cid)) {
			initCtrls();

		} else {
			startActivityForResult(new Intent(this, LoginActivity.class),
					Ct_APPKey.LOGIN_REQUEST_CODE);
		}
	}

	private void initCtrls() {
		mainTitle = (MainTitle) this.findViewById(R.id.mainTitle);
		rgPayMode = (RadioGroup) this.findViewById(R.id.rgPayMode);
		btnZFB = (RadioButton) this.findViewById(R.id.btnZFB);
		btnBalance = (CheckBox) this.findViewById(R.id.btnBalance);
		txtStoreName = (TextView) this.findViewById(R.id.txtStoreName);
		txtItemName = (TextView) this.findViewById(R.id.txtItemName);
		txtOrderPrice = (TextView) this.findViewById(R.id.txtOrderPrice);
		txtPayAmount = (TextView) this.findViewById(R.id.txtPayAmount);
		txtCoupon = (TextView) this.findViewById(R.id.txtCoupon);
		txtPay = (TextView) this.findViewById(R.id.txtPay);
		// onPostExecute runs on the main thread only after initCtrls returns, so the listeners
		// below are in place before the loaded data is shown.
		new loadOrderTask().execute(getIntent());

		mainTitle.setTitleText("支付确认");		
		mainTitle.HideThers();
		mainTitle.setTitleEventCallback(new MainTitle.ITitleEventListener() {
			@Override
			public void onReturn() {
				backToHome();
			}
		});
		

		rgPayMode
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked radio id to payMode; any id other than the two pay
						// buttons gives 0.
						payMode = checkedId == R.id.btnZFB ? 1
								: checkedId == R.id.btnWX ? 2 : 0;
					}
				});

		btnBalance
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Using the balance changes both balanceUsedValue and amount, so the total
						// is recomputed on every toggle.
						calcTotalAmount();
					}
				});

		// Checking here fires the group listener, so payMode starts at 1.
		btnZFB.setChecked(true);

		txtCoupon.setOnClickListener(this);
		txtPay.setOnClickListener(this);

		/** 注册微信支付广播 **/
		wxPayReceiver = new WXPayReceiver(this,
				new WXPayReceiver.IResultListener() {

					@Override
					public void onSucc(String orderno, String info) {
						
						processPayResult(true, orderno, info);
					}

					@Override
					public void onFail(String orderno, String info) {
						
						processPayResult(false, orderno, info);
					}
				});

		// The receiver's callbacks reuse processPayResult; onDestroy unregisters it.
		this.registerReceiver(wxPayReceiver, new IntentFilter(
				"com.zennolin.ecar.android.pay.wx"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ResUtil.unregisterReceiverSafe(wxPayReceiver, this);
	}

	/**
	 * Reads the order extras from the launching Intent, creates the order on the server in the
	 * background, then shows the result on the main thread.
	 */
	class loadOrderTask extends AsyncTask<Intent, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Intent... params) {
			// Stays null on bad input, a non-zero code or an exception; onPostExecute treats null
			// the same as false.
			Boolean ret = null;
			if (params != null && params.length >= 1 && params[0] != null) {
				// cid is read again from the stored "uid", replacing the value initData set.
				cid = SPHelper.GetValueByKey(WashOrderActivity.this, "uid");
				storeId = params[0].getStringExtra("sid");
				storeName = params[0].getStringExtra("sname");
				cleanId = params[0].getStringExtra("id");
				cleanName = params[0].getStringExtra("name");
				cleanPrice = params[0].getStringExtra("price");
				// Shows store, item and list price from the extras before the network call ends.
				publishProgress(0);

				Map<String, String> map = ResUtil.getParams();
				map.put("cid", cid);
				map.put("storied", storeId);
				map.put("pid", cleanId);
				try {
					String json = HttpHelper.post(WashOrderActivity.this,
							ResUtil.getReqUrl("CreateCleanOrder"),
							ResUtil.encryParams(map), null);
					JSONObject jo = new JSONObject(json);
					int code = jo.getInt("code");
					// Any other code leaves ret null, so the fields keep their old values and an
					// error toast is shown.
					if (code == 0) {
						balance = jo.getInt("balance");
						paymoney = jo.getInt("paymoney");
						orderNo = jo.getString("orderno");
						JSONArray jarr = jo.getJSONArray("couponlist");
						coupons = new CouponInfo[jarr.length()];
						for (int i = 0; i < jarr.length(); i++) {
							coupons[i] = new CouponInfo(jarr.getJSONObject(i));
						}

						ret = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				btnBalance.setText(StringHelper.getCurrencyString(balance
						/ 100.0));
				txtOrderPrice.setText(StringHelper.getCurrencyString(paymoney
						/ 100.0));

				// Preselects the first coupon when the server offered any.
				if (coupons.length > 0)
					curCouponIndex = 0;

				calcTotalAmount();
			} else {
				Toast.makeText(WashOrderActivity.this, "订单数据加载错误", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values != null && values.length == 1 && values[0] != -1) {
				if (values[0] == 0) {
					txtStoreName.setText(storeName);
					txtItemName.setText(cleanName);
					// cleanPrice comes straight from the extras; a value that is not a number
					// makes Double.valueOf throw here.
					txtOrderPrice
							.setText(StringHelper
									.getCurrencyString(Double
											.valueOf(cleanPrice)
											/ 100.0));
				}
			}
		}
	}

	/**
	 * Asks the server to settle the order with the chosen channel, balance and coupon, and returns
	 * the data the channel needs.
	 */
	class orderPayTask extends AsyncTask<Void, Integer, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			try {
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", cid);
				map.put("orderno", orderNo);
				map.put("type", "" + payMode);
				// balanceUsedValue is the part of the balance calcTotalAmount assigned to this
				// order, 0 when the box is unchecked.
				map.put("balance", "" + balanceUsedValue);
				// Sends coupon id 0 when no valid coupon index is selected.
				map.put("couponid",
						""
								+ (curCouponIndex >= 0 && coupons.length > 0
										&& curCouponIndex < coupons.length ? coupons[curCouponIndex]
										.getCouponId() : 0));
				String json = HttpHelper.post(WashOrderActivity.this,
						ResUtil.getReqUrl("CleanOrderPay"),
						ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(json);
				int code = jo.getInt("code");
				if (code == 0) {
					// Nothing is left to pay, so success is published to the UI thread and no
					// payment channel is started.
					if (amount == 0) {
						publishProgress(1);
						return null;
					} else {
						if (payMode == 1) {// 支付宝
							return jo.getString("payresult");
						} else if (payMode == 2) {// 微信
							// Keeps the order appid, partnerid, prepayid, package, noncestr,
							// timestamp, sign, which startPay reads by position.
							String[] ret = new String[7];
							JSONObject jobj = jo.getJSONObject("payresult");
							ret[0] = jobj.getString("appid");
							ret[1] = jobj.getString("partnerid");
							ret[2] = jobj.getString("prepayid");
							ret[3] = jobj.getString("package");
							ret[4] = jobj.getString("noncestr");
							ret[5] = jobj.getString("timestamp");
							ret[6] = jobj.getString("sign");
							return ret;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				startPay(payMode, result);
			} else if (!isFinishing()) {
				Toast.makeText(WashOrderActivity.this, "未完成支付", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values != null && values.length == 1) {
				if (values[0] == 1) {
					processPayResult(true, "", "");
				}
			}
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtCoupon:
			showCouponDialog();
			break;
		case R.id.txtPay:
			new orderPayTask().execute();
			break;
		}
	}

	/**
	 * Runs on the main thread and turns the Alipay thread's result into a PayResult.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_ALI_RET_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				boolean bok = TextUtils.equals(resultStatus, "9000");
				processPayResult(bok, resultInfo, resultStatus);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Success closes the screen through payReturn; failure only shows a toast and sets isCanceled
	 * so the user can try again.
	 */
	private void processPayResult(boolean succ, String info, String status) {
		Toast.makeText(WashOrderActivity.this, succ ? "支付成功!" : "未完成支付",
				Toast.LENGTH_SHORT).show();
		isCanceled = !succ;
		if (succ) {
			payReturn(succ, info, status);
		}
	}

	/**
	 * Always finishes with RESULT_OK; pay_result tells the caller whether the order was paid.
	 */
	private void payReturn(boolean bok, String info, String status) {
		Intent intent = new Intent();
		HashMap<String, Object> dmap = new HashMap<String, Object>();
		dmap.put("orderno", orderNo);
		dmap.put("carname", "");
		dmap.put("servicetype", "1");
		dmap.put("storename", "");

		intent.putExtra("orderData", dmap);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("status", status);
		intent.putExtra("info", info);
		intent.putExtra("pay_result", bok ? "pay_ok" : "pay_no");
		this.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Example: paymoney 3000, coupon 500, balance 1000 with the box checked gives amount 2500,
	 * then balanceUsedValue 1000 and amount 1500. With balance 4000, balanceUsedValue is 2500 and
	 * amount 0.
	 */
	private void calcTotalAmount() {
		// Nothing is computed until loadOrderTask has filled coupons.
		if (coupons == null)
			return;
		boolean isUseCoupon = curCouponIndex >= 0 && coupons.length > 0
				&& curCouponIndex < coupons.length;
		if (isUseCoupon)
			txtCoupon.setText(coupons[curCouponIndex].getName());
		else
			txtCoupon.setText(noCoupon);

		amount = paymoney - (isUseCoupon ? coupons[curCouponIndex].getPrice() : 0);
		// A coupon worth more than the order clamps to 0 and uses no balance.
		if (amount <= 0) {
			amount = 0;
			balanceUsedValue = 0;
		} else {
			if (btnBalance.isChecked()) {
				balanceUsedValue = amount >= balance ? balance : amount;
				amount = amount >= balance ? amount - balance : 0;
			} else {
				balanceUsedValue = 0;
			}
		}

		txtPayAmount.setText(StringHelper.getCurrencyString(amount / 100.0));
	}

	/**
	 * Lists every coupon name followed by the no-coupon row, so list position equals coupon index
	 * and the last position is coupons.length.
	 */
	private void showCouponDialog() {
		if (coupons == null)
			return;
		int i = 0;
		String[] parr = new String[coupons.length + 1];
		for (CouponInfo coupon : coupons) {
			parr[i++] = coupon.getName();
		}
		parr[i] = noCoupon;
		List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

		for (i = 0; i < parr.length; i++) {
			Map<String, Object> tempData = new HashMap<String, Object>();
			tempData.put("itemTv", parr[i]);
			mData.add(tempData);
		}

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The window is configured only after show, so the layout, size and animation apply to the
		// dialog and not to the activity.
		dialog.show();

		// 如果将 show 这一方法无做任何设置的话，对话框默认出现在设备的中央。
		Window window = dialog.getWindow();
		/**
		 * 注意这里要在这个代码,即在dialog创建后,在获取他的参数,这样就会动态修改这个窗口,
		 * 而将下面的这行代码放到dialog.show();的前面, 就相当于修改这个activity的窗口
		 */
		window.setContentView(R.layout.dialog_layout1);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);

		ListView ct_dialog1_list = (ListView) window
				.findViewById(R.id.ct_dialog1_list);

		/* 用SimpleAdapter要注意，类型转换的问题 */
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, mData,
				R.layout.item, new String[] { "itemTv" },
				new int[] { R.id.itemTv });

		ct_dialog1_list.setAdapter(simpleAdapter);

		ct_dialog1_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking the last row stores coupons.length, which calcTotalAmount treats
						// as no coupon.
						curCouponIndex = position;
						calcTotalAmount();
						dialog.dismiss();
					}
				});

	}

	/**
	 * Starts the client payment for the channel chosen when the pay task ran; any other payMode
	 * does nothing.
	 */
	private void startPay(int payMode, final Object payInfo) {
		if (payMode == 1) {// 支付宝
			// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and
			// reports through handler.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(WashOrderActivity.this);
					String result = alipay.pay(((String) payInfo));
					Message msg = new Message();
					msg.what = PAY_ALI_RET_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (payMode == 2) {
			String[] ss = (String[]) payInfo;
			req = new PayReq();
			req.appId = ss[0];
			req.partnerId = ss[1];
			req.prepayId = ss[2];
			// A fixed value is used here; the package string at ss[3] is not read.
			req.packageValue = "Sign=WXPay";
			req.nonceStr = ss[4];
			req.timeStamp = ss[5];
			req.sign = ss[6];
			msgApi.registerApp(ss[0]);
			msgApi.sendReq(req);
		}
	}

}
