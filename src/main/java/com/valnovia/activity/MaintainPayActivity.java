/*
 * Runs the payment confirmation screen for a maintenance order. On creation it loads the order's
 * price, balance, coupons and enabled pay channels in the background, then lets the user pick a
 * coupon, toggle balance use and choose Alipay, WeChat or cash. calcTotalAmount turns those
 * choices into the shared fields amount and balanceUsedValue, which orderPayTask sends to the
 * server; the reply is handed to startPay, which launches the Alipay or WeChat SDK. Both SDK
 * results end in processPayResult, and success, a zero remainder or a cash choice leave through
 * payReturn to the order list. Money values are whole hundredths, divided by 100 only for display.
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
import android.view.Window;
import android.view.WindowManager;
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
import com.zennolin.ecar.android.utils.pay.ali.PayResult;
import com.valnovia.severrOreceiver.WXPayReceiver;
import com.valnovia.util.util.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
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

//维保费用--支付页

public class MaintainPayActivity extends Activity implements
		View.OnClickListener {

	private MainTitle mainTitle;
	private CheckBox btnBalance;		//余额支付
	private TextView txtCoupon;			//优惠券信息
	private RadioGroup rgPayMode;		//支付方式
	private TextView txtSumPrice;
	private TextView txtCouponPay;		//优惠券支付金额
	private TextView txtBalancePay;		//余额支付金额
	private TextView txtPayAmount;		//支付金额
	private TextView txtToPay;		//去支付
	private RadioButton btnWX; // 微信
	private RadioButton btnZFB; // 支付宝
	private RadioButton btnCASH; // 现金支付
	
	/**
	 * -1 or any index at or past coupons.length counts as no coupon, which is how the dialog's
	 * trailing "不使用优惠券" row is handled.
	 */
	private int curCouponIndex = -1;	//当前选择的优惠券
	/**
	 * Written only by calcTotalAmount and never negative; when it is 0 after coupon and balance,
	 * orderPayTask skips the third-party SDK.
	 */
	private int amount = 0;		//订单的剩余金额，即需要支付的金额
	/**
	 * The cash button also maps to 0; it is told apart by isOfflinePay.
	 */
	private int payMode = 0;		//支付方式,0表示未选择,1表示支付宝,2表示微信支付
	
	private String orderNo;		//订单号
	private String cid;
	private int balance;	//　余额　
	private int paymoney;	//总价
	private int wxpay;	//微信支付开关
	private int alipay;	//支付宝支付开关

	private CouponInfo[] coupons;	//当前有效的优惠券信息数组
	private final String noCoupon = "不使用优惠券";
	
	/**
	 * Set by processPayResult to the inverse of the last SDK result, so after a failed attempt
	 * backing out reports "pay_no" to the order list instead of only cancelling.
	 */
	private boolean isCanceled = false;
	
	private WXPayReceiver wxPayReceiver;
	PayReq req;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	
	/**
	 * The part of balance applied to this order, never more than the balance or the amount left
	 * after the coupon; sent as the "balance" parameter.
	 */
	private int balanceUsedValue = 0;		//使用余额的金额
	
	private boolean isOfflinePay = false;		//标记为线下支付
	
	/**
	 * Delivers the Alipay result string posted from the pay thread in startPay to the main thread;
	 * a resultStatus of "9000" is the only value counted as success.
	 */
	private static final int PAY_ALI_RET_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PAY_ALI_RET_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();			// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				
				boolean isSucc = TextUtils.equals(resultStatus, "9000");

				processPayResult(isSucc, resultInfo, resultStatus);
				break;
			}
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		// 去掉头部标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mat_pay);
		
		// Must follow setContentView, since every view lookup in initCtrls depends on the inflated
		// layout.
		initCtrls();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through backToHome, the same as the title bar's
		// return button, so a failed payment is reported the same way either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		backToHome();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}		
	}
	
	private void backToHome() {		
		if (isCanceled) {
			payReturn(false, "", "");
			return;
		}
		
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		
		btnBalance = (CheckBox)findViewById(R.id.btnBalance);		//余额支付
		txtCoupon = (TextView)findViewById(R.id.txtCoupon);
		rgPayMode = (RadioGroup)findViewById(R.id.rgPayMode);		//支付方式
		txtSumPrice = (TextView)findViewById(R.id.txtSumPrice);		//总价
		txtCouponPay = (TextView)findViewById(R.id.txtCouponPay);	//优惠券支付金额
		txtBalancePay = (TextView)findViewById(R.id.txtBalancePay);	//余额支付金额
		txtPayAmount = (TextView)findViewById(R.id.txtPayAmount);	//支付金额
		txtToPay = (TextView)findViewById(R.id.txtToPay);			//去支付
		btnWX = (RadioButton) findViewById(R.id.btnWX); // 微信
		btnZFB = (RadioButton) findViewById(R.id.btnZFB); // 支付宝
		btnCASH = (RadioButton) findViewById(R.id.btnCASH); // 现金支付
		
		// orderNo and cid come from the launching intent. Until this task finishes, coupons stays
		// null, so calcTotalAmount and showCouponDialog return early. Its onPostExecute runs on
		// the main thread only after initCtrls has returned, so the listeners below are already
		// bound.
		new getPayInfoTask().execute(this.getIntent());
		
		mainTitle.setTitleText("支付确认");
		mainTitle.HideThers();
		
		mainTitle.setTitleEventCallback(new MainTitle.ITitleEventListener() {
			@Override
			public void onReturn() {
				backToHome();
			}
		});
		
		//支付方式事件绑定
		rgPayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Alipay maps to 1, WeChat to 2, and cash or a cleared group to 0; only cash sets
				// isOfflinePay, which onClick uses to skip the server call.
				payMode = checkedId == R.id.btnZFB ? 1
						: (checkedId == R.id.btnWX ? 2 : 0);
				if (checkedId == R.id.btnCASH) {
					isOfflinePay = true;
				} else {
					isOfflinePay = false;
				}
			}
		});
		
		//余额支付事件绑定
		btnBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// calcTotalAmount already sets the cash button's visibility from coupon use; the
				// following call overrides it with the checkbox state, so the later call decides.
				calcTotalAmount();
				switchCashStatus(isChecked);
			}
		});
		
		txtToPay.setOnClickListener(this);
		txtCoupon.setOnClickListener(this);
		
		wxPayReceiver = new WXPayReceiver(this, new WXPayReceiver.IResultListener() {
			@Override
			public void onSucc(String info, String status) {
				processPayResult(true, info, status);
			}
			
			@Override
			public void onFail(String info, String status) {
				processPayResult(false, info, status);
			}
		});
		// WeChat results reach processPayResult through this receiver, which stays registered
		// until onDestroy.
		this.registerReceiver(wxPayReceiver, new IntentFilter("com.zennolin.ecar.android.pay.wx"));
	}
	
	private void switchCashStatus(boolean isChecked) {
		if (isChecked) {
			btnCASH.setVisibility(View.GONE);
		} else {
			btnCASH.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(wxPayReceiver, this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.txtCoupon:		//选择优惠券
			showCouponDialog();
			break;
			
		case R.id.txtToPay:		//去支付
			// Cash goes straight to the order list with a not-paid result and no server request;
			// every other choice posts the order through orderPayTask.
			if (isOfflinePay) {
				payReturn(false, "", "");
			} else
				new orderPayTask().execute();
			break;
		}		
	}
	
	private void processPayResult(boolean isSucc, String resultInfo, String resultStatus) {
		Toast.makeText(this, isSucc ? "支付成功!" : "未完成支付", Toast.LENGTH_SHORT).show();
		
		this.isCanceled = !isSucc;
		
		// Only success leaves the page. A failure stays here so the user can retry, and isCanceled
		// makes a later back press report the failure.
		if (isSucc) 
			payReturn(isSucc, resultInfo, resultStatus);
	}
	
	/**
	 * Builds the extras for MyOrderListActivity: an "orderData" map with the order number, empty
	 * car and store names and service type "1", plus order number, status, info and "pay_ok" or
	 * "pay_no". It then finishes so this page is not returned to.
	 */
	private void payReturn(boolean isSucc, String resultInfo, String resultStatus) {
		Intent intent = new Intent(this, MyOrderListActivity.class);
		
		HashMap<String, Object> dmap = new HashMap<String, Object>();
		dmap.put("orderno", orderNo);
		dmap.put("carname", "");
		dmap.put("servicetype", "1");
		dmap.put("storename", "");
		intent.putExtra("orderData", dmap);
		
		intent.putExtra("orderNo", this.orderNo);
		intent.putExtra("status", resultStatus);
		intent.putExtra("info", resultInfo);
		intent.putExtra("pay_result", isSucc ? "pay_ok" : "pay_no");
		this.startActivity(intent);
		this.finish();
	}
	
	private void calcTotalAmount() {
		if (coupons == null)
			return;
		boolean isUseCoupon = (curCouponIndex >= 0) && (coupons.length > 0) && (curCouponIndex < coupons.length); 

		// 使用优惠券时隐藏现金支付
		switchCashStatus(isUseCoupon);
		
		if (isUseCoupon) {
			txtCoupon.setText(coupons[curCouponIndex].getName());
			txtCouponPay.setText("¥ -" + StringHelper.getPriceString((double)(coupons[curCouponIndex].getPrice()) / 100.0));
		} else {
			txtCoupon.setText(noCoupon);
			txtCouponPay.setText("¥ -0.00");
		}
		
		// Example: paymoney 5000, a coupon of 1500 and balance 2000 with the box checked give
		// amount 3500, then balanceUsedValue 2000 and amount 1500, shown as ¥ -20.00 and 15.00.
		// With balance 5000 instead, balanceUsedValue is 3500 and amount is 0. A coupon worth more
		// than the price clamps amount to 0 and uses no balance.
		amount = paymoney - (isUseCoupon ? coupons[curCouponIndex].getPrice() : 0); 
		if (amount <= 0) {
			amount = 0;
			balanceUsedValue = 0;
		} else {
			if (btnBalance.isChecked()) {
				balanceUsedValue = (amount >= balance) ? balance : amount;		//余额中使用的金额
				amount = (amount >= balance) ? amount - balance : 0;
			} else {
				balanceUsedValue = 0;
			}
		}
		
		txtBalancePay.setText("¥ -" + StringHelper.getPriceString((double)(balanceUsedValue) / 100.0));
		txtPayAmount.setText(StringHelper.getCurrencyString((double)amount / 100.0));
	}
	
	private void showCouponDialog() {		
		if (coupons == null)
			return;
		int ndx = 0;
		// One extra slot holds the no-coupon row, so a list position equal to coupons.length
		// selects no coupon.
		String parr[] = new String[this.coupons.length + 1];
		for (CouponInfo couponInfo : coupons)
			parr[ndx++] = couponInfo.getName();
		parr[ndx] = noCoupon;
		
		List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < parr.length; i++){
			 
			 Map<String, Object> item = new HashMap<String, Object>();
			 
			 item.put("itemTv", parr[i]);
			 mData.add(item);
		 }

	     final AlertDialog dialog = new AlertDialog.Builder(this).create();
	     dialog.show();
	     
	     Window window = dialog.getWindow();

	     window.setContentView(R.layout.dialog_layout1);
	     window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
	             WindowManager.LayoutParams.WRAP_CONTENT);
	     window.setWindowAnimations(R.style.AnimBottom);
	     
	     ListView ct_dialog1_list = (ListView) window.findViewById(R.id.ct_dialog1_list);

	     SimpleAdapter simpleAdapter = new SimpleAdapter(this, mData, R.layout.item, new String[]{"itemTv"}, new int[]{R.id.itemTv});
	     ct_dialog1_list.setAdapter(simpleAdapter);

	     ct_dialog1_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	 curCouponIndex = position;	 //最后一项“不使用优惠券”的索引越界，即视为不使用
	        	 calcTotalAmount();
	             dialog.dismiss();           
	         }
	     });
	     return;
	}
	
	class getPayInfoTask extends AsyncTask<Intent, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Intent... intents) {
			// Returns false on a missing intent, a non-zero code, or any IO or JSON error;
			// onPostExecute then shows a toast and finishes with RESULT_CANCELED.
			if ((intents != null) && (intents.length >= 1) && (intents[0] != null)) {
				Intent it = intents[0];
				orderNo = it.getStringExtra("orderNo");
				cid = it.getStringExtra("cid");
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", cid);
				map.put("orderNo", orderNo);
				try {
					String ret = HttpHelper.post(MaintainPayActivity.this, ResUtil.getReqUrl("MatOrderPayInfo"), ResUtil.encryParams(map), null);
					JSONObject jo = new JSONObject(ret);
					// On code 0, all four numbers and couponlist must be present, or getInt and
					// getJSONArray throw JSONException and the load counts as failed.
					if (jo.getInt("code") == 0) {
						balance = jo.getInt("balance");
						paymoney = jo.getInt("paymoney");
						wxpay = jo.getInt("wxpay");
						alipay = jo.getInt("alipay");
						JSONArray jarr = jo.getJSONArray("couponlist");
						coupons = new CouponInfo[jarr.length()];
						for (int i = 0; i < jarr.length(); i++)
							coupons[i] = new CouponInfo(jarr.getJSONObject(i));
						return true;
					} else {
						return false;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				// When Alipay is enabled it is preselected, which fires the radio group listener
				// and sets payMode to 1.
				btnZFB.setChecked(alipay == 1);
				
				btnBalance.setText(StringHelper.getCurrencyString((double)balance / 100.0));
				txtSumPrice.setText(StringHelper.getCurrencyString((double)paymoney / 100.0));
				
				if (coupons.length > 0){
					curCouponIndex = 0;		//默认取第一张
				}
				calcTotalAmount();
				
			} else {
				Toast.makeText(MaintainPayActivity.this, "订单数据加载错误", Toast.LENGTH_SHORT).show();
				MaintainPayActivity.this.setResult(RESULT_CANCELED);
				MaintainPayActivity.this.finish();
			}
			
			// These visibility updates run on both branches; after a failed load wxpay and alipay
			// keep their default 0, so both channels are hidden while the activity finishes.
			if (wxpay == 1)
				btnWX.setVisibility(View.VISIBLE);
			else
				btnWX.setVisibility(View.GONE);
			
			if (alipay == 1)
				btnZFB.setVisibility(View.VISIBLE);
			else
				btnZFB.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 开始支付
	 */
	private void startPay(int payMode, Object payInfo) {
		if (payMode == 1) { // 支付宝支付	
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// PayTask.pay blocks until the user finishes in the Alipay flow, which is why
					// it runs on its own thread and hands the raw result to handler.
					PayTask alipay = new PayTask(MaintainPayActivity.this);
					String result = alipay.pay((String)payInfo);
					Message msg = new Message();
					msg.what = PAY_ALI_RET_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (payMode == 2) { // 微信支付
			// Expects the seven-element array from orderPayTask in the order appid, partnerid,
			// prepayid, package, noncestr, timestamp, sign; index 3 is not read because
			// packageValue is fixed.
			String[] _payInfo = (String[])payInfo;
			req = new PayReq();
			req.appId = _payInfo[0];
			req.partnerId = _payInfo[1];
			req.prepayId = _payInfo[2];
			req.packageValue = "Sign=WXPay";
			req.nonceStr = _payInfo[4];
			req.timeStamp = _payInfo[5];
			req.sign = _payInfo[6];
			
			// Registers the app id from the server reply before sending; the outcome comes back
			// through wxPayReceiver, not from sendReq.
			msgApi.registerApp(_payInfo[0]);
			msgApi.sendReq(req);
		}
	}
	
	class orderPayTask extends AsyncTask<Void, Integer, Object>{
		@Override
		protected Object doInBackground(Void... params) {
			Map<String, String> map = ResUtil.getParams();
			map.put("cid", cid);
			map.put("orderno", orderNo);
			map.put("type", "" + payMode);
			map.put("balance", "" + balanceUsedValue);
			// Uses the same index check as calcTotalAmount, so couponid is "0" whenever no valid
			// coupon is selected.
			map.put("couponid", ((curCouponIndex >= 0) && (coupons.length > 0) && (curCouponIndex < coupons.length))
										? "" + coupons[curCouponIndex].getCouponId() : "0");
			try {
				String ret = HttpHelper.post(MaintainPayActivity.this, ResUtil.getReqUrl("MatOrderPay"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getInt("code") == 0) {
					// Only the server's code 0 is needed when nothing is left to pay; progress
					// value 1 triggers the success path on the main thread.
					if (amount == 0) { // 金额为0，无需第三方支付，直接处理回调事宜
						this.publishProgress(1);
						
						return null;
					}
					
					// For Alipay, payresult is a string handed unchanged to PayTask; for WeChat it
					// is an object unpacked into the array. Any other mode with code 0 returns
					// null.
					if (payMode == 1) { // 支付宝支付
						return jo.getString("payresult");
					} else if (payMode == 2) { // 微信支付
						String[] ss = new String[7];
						JSONObject jobj = jo.getJSONObject("payresult");
						ss[0] = jobj.getString("appid");
						ss[1] = jobj.getString("partnerid");
						ss[2] = jobj.getString("prepayid");
						ss[3] = jobj.getString("package");
						ss[4] = jobj.getString("noncestr");
						ss[5] = jobj.getString("timestamp");
						ss[6] = jobj.getString("sign");
						
						return ss;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// A null result covers server or network failure, a zero remainder and an unhandled
			// mode alike.
			if (result != null) {
				// 通过SDK发起支付		
				startPay(payMode, result);	
			} else if (!isFinishing()) {
				Toast.makeText(MaintainPayActivity.this, "未完成支付", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread; payReturn finishes the activity here, which is why
			// onPostExecute checks isFinishing before the failure toast.
			if (values != null && values.length == 1 && values[0] == 1) 
				processPayResult(true, "", "");
		}
	}
}
