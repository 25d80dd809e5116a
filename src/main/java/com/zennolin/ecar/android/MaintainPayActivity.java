/*
 * Loads an order's total, the wallet balance and the coupon list from the server, then lets the
 * user pick a coupon, choose whether to spend balance, and choose a payment channel. It then
 * requests a payment order and hands it to the Alipay or WeChat SDK. getPayInfoTask fills the
 * shared fields orderNo, cid, paymoney, balance and coupons, calcTotalAmount derives amount and
 * balanceUsedValue from them, and orderPayTask sends those values. Payment results come back
 * through the Handler (Alipay) or the WXPayReceiver broadcast (WeChat), and every route ends in
 * processPayResult or payReturn. All money values are integer cents, divided by 100 only for
 * display.
 */
package com.zennolin.ecar.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zennolin.ecar.android.model.CouponInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.zennolin.ecar.android.utils.pay.ali.PayResult;
import com.zennolin.ecar.android.utils.service.WXPayReceiver;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Payment confirmation page for maintenance orders
public class MaintainPayActivity extends Activity {
	/**
	 * Message.what used by the Alipay worker thread to post its raw result string to the handler.
	 */
	private static final int PAY_ALI_RET_FLAG=1;
	private CheckBox btnBalance;
	private RadioGroup rgPayMode;
	private RadioButton btnZFB;
	private TextView txtCoupon,txtSumPrice,txtCouponPay,txtBalancePay,txtPayAmount,txtToPay;
	private MainTitle mainTitle;
	/**
	 * Index into coupons; -1 or coupons.length (the dialog's last entry) both mean no coupon is
	 * applied.
	 */
	private int curCouponIndex=-1;
	/**
	 * Stays null until getPayInfoTask succeeds; calcTotalAmount and showCouponDialog treat null as
	 * not loaded yet.
	 */
	private CouponInfo[] coupons;
	private AlertDialog dialog;
	/**
	 * amount is the cents still to pay online after coupon and balance; payMode is 1 for Alipay, 2
	 * for WeChat and 0 for any other choice.
	 */
	private int amount=0,payMode=0;
	private int paymoney;
	private String orderNo,cid;
	private int balance;
	private final String noCoupon="\u4e0d\u4f7f\u7528\u4f18\u60e0\u5238";
	PayReq req;
	/**
	 * Set when the last payment attempt did not succeed, so going back returns a pay_no result
	 * instead of a plain cancel.
	 */
	private boolean isCanceled=false;
	private WXPayReceiver wxPayReceiver;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Cents taken from the balance, sent to the server as the "balance" parameter.
	 */
	private int balanceUsedValue=0;
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case PAY_ALI_RET_FLAG:
				PayResult payResult = new PayResult((String)msg.obj);

                String resultInfo = payResult.getResult();

                String resultStatus = payResult.getResultStatus();
                // "9000" is the Alipay success status
                processPayResult(TextUtils.equals(resultStatus, "9000"),resultInfo,resultStatus);
				break;
			default:
				break;
			}
		};
	};
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtCoupon:
				showCouponDialog();
				break;
			case R.id.txtToPay:
				new orderPayTask().execute();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mat_pay);
		initCtrls();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			backToHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void backToHome(){
		if (isCanceled) {
			payReturn(false, "", "");
			return;
		}
		setResult(RESULT_CANCELED);
		finish();
	}
	private void initCtrls(){
		mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		btnBalance=(CheckBox)findViewById(R.id.btnBalance);
		txtCoupon=(TextView)findViewById(R.id.txtCoupon);
		rgPayMode=(RadioGroup)findViewById(R.id.rgPayMode);
		txtSumPrice=(TextView)findViewById(R.id.txtSumPrice);
		txtCouponPay=(TextView)findViewById(R.id.txtCouponPay);
		txtBalancePay=(TextView)findViewById(R.id.txtBalancePay);
		txtPayAmount=(TextView)findViewById(R.id.txtPayAmount);
		txtToPay=(TextView)findViewById(R.id.txtToPay);
		btnZFB=(RadioButton)findViewById(R.id.btnZFB);
		// onPostExecute runs on the main thread only after initCtrls returns, so the listeners
		// below are in place when it checks btnZFB.
		new getPayInfoTask().execute(getIntent());
		mainTitle.setTitleText("\u652f\u4ed8\u786e\u8ba4");
		mainTitle.HideThers();
		mainTitle.setTitleEventCallback(new MainTitle.ITitleEventListener() {
			@Override
			public void onReturn() {
				backToHome();
			}
		});
		rgPayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Example: checking btnWX gives payMode 2; any id other than btnZFB or btnWX gives
				// 0.
				payMode=(checkedId==R.id.btnZFB?1:(checkedId==R.id.btnWX?2:0));
				// Choosing cash closes the page at once with a pay_no result.
				if (checkedId==R.id.btnCASH) {
					payReturn(false,"","");
				}
			}
		});
		btnBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				calcTotalAmount();
			}
		});
		txtToPay.setOnClickListener(onClickListener);
		txtCoupon.setOnClickListener(onClickListener);
		
		wxPayReceiver=new WXPayReceiver(this, new WXPayReceiver.IResultListener() {
			@Override
			public void onSucc(String code, String desc) {
				processPayResult(true, code, desc);
			}
			@Override
			public void onFail(String code, String desc) {
				processPayResult(false,code,desc);
			}
		});
		// Only broadcasts with this exact action reach the WeChat result listener; the receiver is
		// removed again in onDestroy.
		registerReceiver(wxPayReceiver, new IntentFilter("com.zennolin.ecar.android.pay.wx"));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(wxPayReceiver, this);
	}
	
	/**
	 * A failure only shows a toast and sets isCanceled, leaving the page open so the user can
	 * retry.
	 */
	private void processPayResult(boolean isSucc,String resultInfo,String result) {
		Toast.makeText(this, (isSucc?"\u652f\u4ed8\u6210\u529f!":"\u672a\u5b8c\u6210\u652f\u4ed8"), Toast.LENGTH_SHORT).show();
		isCanceled= !isSucc;
		if (isSucc) {
			payReturn(isSucc,resultInfo,result);
		}
	}
	/**
	 * Always finishes with RESULT_OK; the caller tells success from failure through the
	 * "pay_result" extra.
	 */
	private void payReturn(boolean isSucc,String resultInfo,String result) {
		Intent intent=new Intent();
		Map<String, Object> dmap=new HashMap<String, Object>();
		dmap.put("orderno", orderNo);
		dmap.put("carname", "");
		dmap.put("servicetype", "1");
		dmap.put("storename", "");
		intent.putExtra("orderData", (HashMap<String, Object>)dmap);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("status", result);
		intent.putExtra("info", resultInfo);
		intent.putExtra("pay_result", (isSucc?"pay_ok":"pay_no"));
		setResult(RESULT_OK,intent);
		finish();
	}
	/**
	 * Example: paymoney 5000, coupon 1000, balance 3000 checked gives amount 4000, then
	 * balanceUsedValue 3000 and amount 1000; with balance 6000 it gives balanceUsedValue 4000 and
	 * amount 0.
	 */
	private void calcTotalAmount() {
		if (coupons == null) {// pay info not loaded (yet): it is reckoned once it loads
			return;
		}
		boolean isUseCoupon=curCouponIndex>=0 && coupons.length>0 && curCouponIndex<coupons.length;
		if (isUseCoupon) {
			txtCoupon.setText(coupons[curCouponIndex].getName());
			txtCouponPay.setText("\u00a5 -"+StringHelper.getPriceString(coupons[curCouponIndex].getPrice()/100.0));
		} else {
			txtCoupon.setText(noCoupon);
			txtCouponPay.setText("\u00a5 -0.00");
		}
		amount=paymoney-(isUseCoupon?coupons[curCouponIndex].getPrice():0);
		// A coupon worth more than the order clamps the amount to 0 and spends no balance.
		if (amount <= 0) {
			amount = 0;
			balanceUsedValue = 0;
		} else if (btnBalance.isChecked()) {
			balanceUsedValue = amount >= balance ? balance : amount;
			amount = amount >= balance ? (amount - balance) : 0;
		} else {
			balanceUsedValue = 0;
		}
		txtBalancePay.setText("\u00a5 -"+StringHelper.getPriceString(balanceUsedValue/ 100.0));
		txtPayAmount.setText(StringHelper.getCurrencyString(amount / 100.0));
	}
	private void initCouponDialog() {
		// Last entry is "no coupon"; selecting it puts the index out of the coupon range
		String[] parr = new String[coupons.length+1];
		{
			int i=0;
			for (CouponInfo c : coupons) {
				parr[i++]=c.getName();
			}
			parr[i++]=noCoupon;
		}
		dialog=new CusAlertDialog.Builder(this).setTitle("\u8bf7\u9009\u62e9\u4f18\u60e0\u5238").setItems(parr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int pos) {
				// pos maps straight to coupons; the trailing no-coupon entry yields
				// coupons.length, which calcTotalAmount treats as no coupon.
				curCouponIndex = pos;
				calcTotalAmount();
			}
		}).create();
	}
	private void showCouponDialog() {
		if (coupons == null) {// pay info not loaded (yet)
			return;
		}
		if (dialog == null) {
			initCouponDialog();
		}
		dialog.show();
		// The size is set after show(), at 85% of the screen width and 45% of its height.
		dialog.getWindow().setLayout((int)(DPIUtil.getWidth()*0.85),(int)(DPIUtil.getHeight()*0.45));
	}
	// Start Alipay (payMode 1) or WeChat (payMode 2) payment
	private void startPay(int payMode, final Object payInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and returns
		// its result through the handler.
		if (payMode == 1) {
			Runnable payRunnable=new Runnable() {
				@Override
				public void run() {
					PayTask alipay =new PayTask(MaintainPayActivity.this);
					String result = alipay.pay((String) payInfo);
		            Message msg = new Message();
		            msg.what = PAY_ALI_RET_FLAG;
		            msg.obj = result;
		            handler.sendMessage(msg);		            
				}
			};
			Thread payThread=new Thread(payRunnable);
			payThread.start();
		} else if (payMode == 2) {
			// The array layout matches the one built in orderPayTask: appid, partnerid, prepayid,
			// package, noncestr, timestamp, sign.
			String[] _payInfo=(String[])payInfo;
			req = new PayReq();
			req.appId=_payInfo[0];
			req.partnerId=_payInfo[1];
			req.prepayId=_payInfo[2];
			req.packageValue="Sign=WXPay";
			req.nonceStr=_payInfo[4];
			req.timeStamp=_payInfo[5];
			req.sign=_payInfo[6];
			// The app id is registered before sending; the outcome arrives later as a
			// WXPayReceiver broadcast, not as a return value.
			msgApi.registerApp(_payInfo[0]);
			msgApi.sendReq(req);
		}
	}
	//Get Pay Info
	class getPayInfoTask extends AsyncTask<Intent, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Intent... params) {
			// Runs on a background thread and writes the activity's fields; onPostExecute reads
			// them on the UI thread afterwards.
			if (params!=null && params.length>=1 && params[0]!=null) {
				orderNo=params[0].getStringExtra("orderNo");
				cid=params[0].getStringExtra("cid");
				Map<String, String> map=ResUtil.getParams();
				map.put("cid", cid);
				map.put("orderNo", orderNo);
				try {
					String ret=HttpHelper.post(ResUtil.getReqUrl("MatOrderPayInfo"), ResUtil.encryParams(map), null);
					JSONObject jo=new JSONObject(ret);
					// Any other code, or an IO or JSON error, leads to false, and onPostExecute
					// then shows a toast and closes with RESULT_CANCELED.
					if (jo.getInt("code")==0) {
						balance=jo.getInt("balance");
						paymoney=jo.getInt("paymoney");
						JSONArray jarr=jo.getJSONArray("couponlist");
						coupons=new CouponInfo[jarr.length()];
						for (int i = 0; i < jarr.length(); i++) {
							coupons[i]=new CouponInfo(jarr.getJSONObject(i));
						}
						return true;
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
			if (result!=null && result) {
				// Checking Alipay fires the radio group listener, so payMode defaults to 1.
				btnZFB.setChecked(true);
				btnBalance.setText(StringHelper.getCurrencyString(balance/100.0));
				txtSumPrice.setText(StringHelper.getCurrencyString(paymoney/100.0));
				// The first coupon is preselected when any exist; otherwise curCouponIndex stays
				// -1.
				if (coupons.length>0) {
					curCouponIndex=0;
				}
				calcTotalAmount();
				// Builds the dialog up front so showCouponDialog reuses it instead of rebuilding.
				initCouponDialog();
			} else {
				Toast.makeText(MaintainPayActivity.this, "\u8ba2\u5355\u6570\u636e\u52a0\u8f7d\u9519\u8bef", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
	//Order Pay
	class orderPayTask extends AsyncTask<Void, Integer, Object>{
		@Override
		protected Object doInBackground(Void... params) {
			Map<String, String> map=ResUtil.getParams();
			map.put("cid", cid);
			map.put("orderno", orderNo);
			map.put("type", payMode+"");
			map.put("balance", balanceUsedValue + "");
			// Uses the same range check as calcTotalAmount; sends 0 when no coupon is chosen.
			map.put("couponid", (curCouponIndex>=0 && coupons.length>0 && curCouponIndex<coupons.length?coupons[curCouponIndex].getCouponId():0)+"");
			try {
				String ret=HttpHelper.post(ResUtil.getReqUrl("MatOrderPay"), ResUtil.encryParams(map), null);
				JSONObject jo=new JSONObject(ret);
				if (jo.getInt("code")==0) {
					// When coupon and balance cover everything, publishProgress runs
					// processPayResult on the UI thread, which finishes the activity, so
					// isFinishing() then suppresses the failure toast in onPostExecute.
					if (amount == 0) {
						// Nothing left to pay online; treat as paid
						publishProgress(1);
						return null;
					} else if (payMode==1) {
						// Alipay order string
						return jo.getString("payresult");
					} else if (payMode==2) {
						// WeChat pay parameters
						String[] ss=new String[7];
						JSONObject jobj=jo.getJSONObject("payresult");
						ss[0]=jobj.getString("appid");
						ss[1]=jobj.getString("partnerid");
						ss[2]=jobj.getString("prepayid");
						ss[3]=jobj.getString("package");
						ss[4]=jobj.getString("noncestr");
						ss[5]=jobj.getString("timestamp");
						ss[6]=jobj.getString("sign");
						return ss;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached for a non-zero code, an IO or JSON error, or a payMode other than 1 or 2,
			// all of which show the not-paid toast.
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			if (result!=null) {
				startPay(payMode, result);
				return;
			} else if (!isFinishing()) {
				Toast.makeText(MaintainPayActivity.this, "未完成支付", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only the value 1 from the zero-amount path counts as a completed payment.
			if (values != null && values.length == 1 && values[0] == 1) {
				processPayResult(true, "", "");
			}
		}
	}
}
