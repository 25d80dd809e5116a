/*
 * Runs a car-wash checkout screen. It first makes sure a customer id exists, sending the user to
 * login if not, and then creates the order on the server in a background task. The user then picks
 * a coupon and chooses whether to draw on the wallet balance, and the amount due is recomputed
 * after each change. Pressing pay posts these choices in a second background task, whose reply
 * either settles a zero-cost order or carries data for the Alipay or WeChat SDK. Both SDK paths
 * end in processPayResult, and every exit sets the caller's result through payReturn or
 * backToHome.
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
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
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

/**
 * 洗车订单界面
 * 
 */
public class WashOrderActivity extends Activity {
	/* 重要：实现流程
	 * 1、通过Intent获取所需参数，创建新的洗车订单，获取订单信息
	 * 2、用户选择支付方式，点击支付按钮，弹出支付宝或者微信支付
	 * 3、回调函数中处理支付结果，返回相关界面*/

	private final static int PAY_ALI_RET_FLAG = 0x01;
	
	/**
	 * Filled only by a successful loadOrderTask; it stays null until then, and calcTotalAmount and
	 * showCouponDialog return early while it is null.
	 */
	private CouponInfo[] coupons;
	/**
	 * 1 means Alipay, 2 means WeChat, and 0 means neither; the value is set by the radio group
	 * listener and read by orderPayTask and startPay.
	 */
	private int payMode = 0; // 支付方式
	/**
	 * curCouponIndex starts at 0. Any index outside 0..coupons.length-1, including the extra "no
	 * coupon" entry at coupons.length, means no coupon is applied. amount is what remains to pay
	 * externally, in fen.
	 */
	private int curCouponIndex, amount;
	private String cleanId, cleanName, cleanPrice, cid, storeId, storeName, orderNo;
	private final String noCoupon = "不使用优惠券";
	private TextView txtCoupon, txtStoreName, txtItemName, txtOrderPrice, txtPay, txtPayAmount;
	private CheckBox btnBalance;
	private RadioButton btnZFB;
	private RadioGroup rgPayMode;
	private MainTitle mainTitle;
	/**
	 * Both values come from the CreateCleanOrder reply in fen; paymoney is the order total before
	 * the coupon and wallet are applied.
	 */
	private int balance, paymoney/*应付款*/;
	private AlertDialog dialog;

	PayReq req;
	private boolean isCanceled = false;//是否取消支付
	/**
	 * Sent to CleanOrderPay so the server debits the same wallet share that calcTotalAmount
	 * subtracted on screen.
	 */
	private int balanceUsedValue = 0;//钱包实际使用值，单位：分

	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);//微信支付

	private WXPayReceiver wxPayReceiver;//微信支付接收事件

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result from any request, such as closing the login screen, leaves this
		// screen through backToHome.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case ContActivity.LOGIN_REQUEST_CODE://登录
				if (data != null) {
					UserInfo userInfo = data.getParcelableExtra("userData");
					if (userInfo != null) {
						Intent xIntent = new Intent("com.zennolin.ecar.android.user.auth");
						xIntent.putExtra("cid", userInfo.getCid());
						xIntent.putExtra("_id", userInfo);
						xIntent.putExtra("usercarid", userInfo.getCarInfo() != null ? userInfo.getCarInfo().getUsercarid(): -1);
						sendBroadcast(xIntent);//发送更新个人信息广播
						// Re-running initData with the returned id builds the controls and starts
						// loading the order, which onCreate skipped while no id was stored.
						initData(userInfo.getCid());
					}
				}
				break;
			}
			break;
		case Activity.RESULT_CANCELED:
			backToHome();
			break;
		}
	}

	/** 处理支付宝返回信息 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, so the Alipay result produced on the background thread in
		// startPay can safely update the UI here.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PAY_ALI_RET_FLAG: {
				// msg.obj holds the raw string returned by PayTask.pay, which PayResult parses
				// into a status and an info part.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为”9000”则代表支付成功
				processPayResult(TextUtils.equals(resultStatus, "9000") ? true: false, resultInfo, resultStatus);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wash_store_order);
		// The stored "uid" is used as the customer id; if it is null or empty, initData opens
		// login instead of building the screen.
		initData(SPHelper.GetValueByKey(this, "uid"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//返回事件
			backToHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After a failed or abandoned payment the order already exists, so the caller receives
	 * RESULT_OK with pay_no instead of a plain cancel.
	 */
	private void backToHome() {
		if (isCanceled) {//取消支付操作，整个activity算结束
			payReturn(false, "", "");
		} else {
			setResult(Activity.RESULT_CANCELED);//设置返回结果
			finish();
		}
	}

	private void initData(String _cid) {
		cid = _cid;
		if (!StringHelper.isNullOrEmpty(cid)) {
			initCtrls();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);//先登陆
			startActivityForResult(intent, ContActivity.LOGIN_REQUEST_CODE);
		}
	}

	/**
	 * Runs only once a customer id is known, and it starts the order load before any listener can
	 * run calcTotalAmount against real data.
	 */
	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		rgPayMode = (RadioGroup) findViewById(R.id.rgPayMode);
		btnZFB = (RadioButton) findViewById(R.id.btnZFB);
		btnBalance = (CheckBox) findViewById(R.id.btnBalance);
		txtStoreName = (TextView) findViewById(R.id.txtStoreName);
		txtItemName = (TextView) findViewById(R.id.txtItemName);
		txtOrderPrice = (TextView) findViewById(R.id.txtOrderPrice);
		txtPayAmount = (TextView) findViewById(R.id.txtPayAmount);
		txtCoupon = (TextView) findViewById(R.id.txtCoupon);
		txtPay = (TextView) findViewById(R.id.txtPay);

		//加载订单相关信息
		new loadOrderTask().execute(getIntent());

		mainTitle.setTitleText("支付确认");
		mainTitle.HideThers();
		//标题栏返回事件
		mainTitle.setTitleEventCallback(new MainTitle.ITitleEventListener() {
			@Override
			public void onReturn() { backToHome(); }
		});

		// Any checked id other than the Alipay or WeChat button maps back to 0.
		rgPayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//处理选项选中结果
				payMode = (checkedId == R.id.btnZFB) ? 1: ((checkedId == R.id.btnWX) ? 2: 0);
			}
		});
		// Toggling the wallet only changes the local figures; nothing is sent until the user
		// presses pay.
		btnBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//重新计算值
				calcTotalAmount();
			}
		});

		// The pay-mode listener is already attached, so this default selection also sets payMode
		// to 1.
		btnZFB.setChecked(true);
		txtCoupon.setOnClickListener(onClickListener);
		txtPay.setOnClickListener(onClickListener);
		
        //微信支付返回事件
        wxPayReceiver = new WXPayReceiver(this, new WXPayReceiver.IResultListener() {
			@Override
			public void onSucc(String code, String desc) {
				processPayResult(true, code, desc);
			}
			
			@Override
			public void onFail(String code, String desc) {
				processPayResult(false, code, desc);
			}
		});
        // WXPayReceiver reports the WeChat result as a broadcast on this action, and both of its
        // callbacks feed processPayResult just like the Alipay handler.
        registerReceiver(wxPayReceiver, new IntentFilter("com.zennolin.ecar.android.pay.wx"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initCtrls.
		ResUtil.unregisterReceiverSafe(wxPayReceiver, this);
	}
	
	/** 处理支付结果*/
	private void processPayResult(boolean isSucc, String resultInfo, String resultStatus) {
		// On failure the screen stays open so the user can retry; isCanceled only changes what a
		// later back press returns.
		Toast.makeText(this, isSucc? "支付成功!":"未完成支付", Toast.LENGTH_SHORT).show();
		isCanceled = !isSucc;//没支付成功，相关界面在backToHome中处理
		if (isSucc) {
			payReturn(isSucc, resultInfo, resultStatus);//支付成功后剩下的不用处理,直接返回到相关界面处理
		}
	}
	
	/** 支付处理*/
	private void payReturn(boolean isSucc, String resultInfo, String resultStatus) {
		// Sends the order number and the SDK status and info back to the caller with RESULT_OK and
		// closes the screen; the caller reads pay_result to tell success from failure.
		Intent intent = new Intent();
        HashMap<String, Object> dmap = new HashMap<String, Object>();
        dmap.put("orderno", orderNo);
        dmap.put("carname", "");
        dmap.put("servicetype", "1");
        dmap.put("storename", "");
        intent.putExtra("orderData", dmap);
        intent.putExtra("orderNo", orderNo);//订单编号
        intent.putExtra("status", resultStatus);
        intent.putExtra("info", resultInfo);
        intent.putExtra("pay_result", (isSucc)?"pay_ok":"pay_no");//用于判断是否成功
		setResult(Activity.RESULT_OK, intent);//设置返回结果
		finish();
	}

	/** 计算实际支付金额*/
	private void calcTotalAmount() {
		// Listeners can fire before loadOrderTask finishes, so this guard keeps them from reading
		// coupons or paymoney too early.
		if (coupons == null) {//订单尚未加载（或加载失败），加载后再计算
			return;
		}
		boolean isUseCoupon = (curCouponIndex >= 0 && coupons.length > 0 && curCouponIndex < coupons.length) ? true
				: false;
		if (isUseCoupon) {
			txtCoupon.setText(coupons[curCouponIndex].getName());
		} else {
			txtCoupon.setText(noCoupon);
		}
		// The coupon comes off first and the wallet covers the rest. Example: paymoney 3000,
		// coupon 500, balance 1000 with the wallet checked gives amount 2500, then
		// balanceUsedValue 1000 and amount 1500. With a balance of 3000, balanceUsedValue is 2500
		// and amount is 0.
		amount = paymoney-(isUseCoupon ? coupons[curCouponIndex].getPrice() : 0);
		// A coupon worth at least the total leaves nothing to pay, so the wallet is not touched.
		if (amount <= 0) {
			amount = 0;
			balanceUsedValue = 0;
		} else {
			if(btnBalance.isChecked()) {
				balanceUsedValue = (amount >= balance) ? balance : amount;
				amount = (amount >= balance) ? (amount - balance) : 0;
			} else {
				balanceUsedValue = 0;
			}
		}
		// Example: amount 1500 fen is shown as the currency string for 15.0.
		txtPayAmount.setText(StringHelper.getCurrencyString(amount / 100.0));
	}

	/** 初始化优惠券选择框*/
	private void initCouponDialog() {
		// One extra slot is added so the last entry is always "no coupon". Choosing it sets
		// curCouponIndex to coupons.length, which calcTotalAmount treats as no coupon.
		String[] parr = new String[coupons.length + 1];
		int i = 0;
		for (CouponInfo c : coupons) {
			parr[i++] = c.getName();
		}
		parr[i] = noCoupon;//添加最后一个不用优惠券选项

		dialog = new CusAlertDialog.Builder(this).setTitle("请选择优惠券")
				.setItems(parr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int pos) {
						// The position in the list is the coupon index, because the names were
						// added in array order.
						curCouponIndex = pos;
						calcTotalAmount();//重新计算支付金额
					}
				}).create();
	}

	private void showCouponDialog() {
		if (coupons == null) {//订单尚未加载（或加载失败）
			return;
		}
		// Normally loadOrderTask has already built the dialog, so it is rebuilt only when missing.
		if (dialog == null) {
			initCouponDialog();
		}
		dialog.show();
		//设置优惠券对话框大小根据不同的机型
		dialog.getWindow().setLayout((int) (DPIUtil.getWidth() * 0.85),
				(int) (DPIUtil.getHeight() * 0.45));
	}

	/** 开始支付*/
	private void startPay(int payMode, final Object payInfo) {
		// For Alipay, payInfo is the order string from the server. PayTask.pay blocks until the
		// user finishes, so it runs on a new thread and hands its result to the handler.
		if (payMode == 1) {
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(WashOrderActivity.this);

					// 调用支付接口
					String result = alipay.pay((String) payInfo);

					Message msg = new Message();
					msg.what = PAY_ALI_RET_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (payMode == 2) {
			// For WeChat, payInfo is the seven-element array built in orderPayTask, in the order
			// appid, partnerid, prepayid, package, noncestr, timestamp, sign.
			String[] _payInfo = (String[])payInfo;
			//注册微信支付
			req = new PayReq();
			req.appId = _payInfo[0];
			req.partnerId = _payInfo[1];
			req.prepayId = _payInfo[2];
			req.packageValue = "Sign=WXPay";
			req.nonceStr = _payInfo[4];
			req.timeStamp = _payInfo[5];
			req.sign = _payInfo[6];
			// 在支付之前，如果应用没有注册到微信，应该先调用registerApp将应用注册到微信
			msgApi.registerApp(_payInfo[0]);
			msgApi.sendReq(req);
		}
	}

	// 加载相关信息
	class loadOrderTask extends AsyncTask<Intent, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Intent... params) {
			// Stays null on a bad intent, a nonzero code, or an IO or JSON error, and
			// onPostExecute then leaves the screen without totals.
			Boolean result = null;

			if (params != null && params.length >= 1 && params[0] != null) {
				cid = SPHelper.GetValueByKey(WashOrderActivity.this, "uid");
				storeId = params[0].getStringExtra("sid");
				storeName = params[0].getStringExtra("sname");

				cleanId = params[0].getStringExtra("id");
				cleanName = params[0].getStringExtra("name");
				cleanPrice = params[0].getStringExtra("price");//单位为分

				// Shows the store, item and list price from the intent at once, before the server
				// round trip ends.
				publishProgress(0);//更新主界面上面信息

				/* 信息处理*/
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", cid);
				map.put("storied", storeId);
				map.put("pid", cleanId);

				try {
					String ret = HttpHelper.post(ResUtil.getReqUrl("CreateCleanOrder"), ResUtil.encryParams(map), null);
					JSONObject jo = new JSONObject(ret);
					// Only code 0 fills balance, paymoney, orderNo and coupons. Any other code
					// leaves coupons null, so coupon and total actions stay disabled.
					if (jo.getInt("code") == 0) {
						balance = jo.getInt("balance");
						paymoney = jo.getInt("paymoney");
						orderNo = jo.getString("orderno");

						//优惠券信息
						JSONArray jarr = jo.getJSONArray("couponlist");
						coupons = new CouponInfo[jarr.length()];
						for (int i = 0; i < jarr.length(); i++) {
							coupons[i] = new CouponInfo(jarr.getJSONObject(i));
						}
						result = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the order fails to load, nothing is shown and the pay button still sends an empty
			// order number.
			if (result != null && result == true) {
				// 需在活动执行之后进行操作
				btnBalance.setText(StringHelper.getCurrencyString(balance / 100.0));
				txtOrderPrice.setText(StringHelper.getCurrencyString(paymoney / 100.0));

				// The first coupon is preselected. With no coupons the index stays 0, which is out
				// of range for an empty array and so counts as no coupon.
				if (coupons.length > 0) {
					curCouponIndex = 0;//默认选中第一个
				}
				calcTotalAmount();//计算支付金额并显示

				initCouponDialog();//初始化优惠券选择框
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only code 0 is published, from doInBackground, to show the intent fields on the main
			// thread.
			if (values != null && values.length == 1 && values[0] != -1) {
				switch (values[0]) {
				case 0: // 显示界面主要信息
					txtStoreName.setText(storeName);
					txtItemName.setText(cleanName);
					// The price extra arrives as a string in fen and is parsed to a double before
					// being divided for display.
					txtOrderPrice.setText(StringHelper.getCurrencyString(Double.valueOf(cleanPrice) / 100.0));
					break;
				default:
					break;
				}
			}
		}
	}

	// 支付任务
	class orderPayTask extends AsyncTask<Void, Integer, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			try {
				/* 信息处理*/
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", cid);
				map.put("orderno", orderNo);
				map.put("type", payMode+"");
				map.put("balance", balanceUsedValue+"");//钱包实际使用值
				// The same range test as calcTotalAmount, so the coupon id sent matches the coupon
				// shown. It sends 0 when no coupon applies.
				map.put("couponid", ((curCouponIndex >= 0 && coupons.length > 0 && curCouponIndex < coupons.length)
									? coupons[curCouponIndex].getCouponId()
									: 0) + "");//优惠券id

				String ret = HttpHelper.post(ResUtil.getReqUrl("CleanOrderPay"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				JSONObject jobj;
				if (jo.getInt("code") == 0) {
					// If coupon and wallet cover everything, the server call already settled the
					// order. A null return plus progress code 1 routes straight to the success
					// path.
					if (amount == 0) {//不用支付
						publishProgress(1);
						return null;
					}
					// The shape of payresult depends on the mode: a plain string for Alipay, an
					// object for WeChat. With payMode 0 nothing is returned.
					if(payMode == 1) {
						return jo.getString("payresult");
					} else if(payMode == 2) {
						jobj = jo.getJSONObject("payresult");
						String[] ss = new String[] {
							jobj.getString("appid"),
							jobj.getString("partnerid"),
							jobj.getString("prepayid"),
							jobj.getString("package"),
							jobj.getString("noncestr"),
							jobj.getString("timestamp"),
							jobj.getString("sign")
						};
						return ss;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Reached on a nonzero code, an unsupported mode, or any exception. onPostExecute then
			// only shows a toast.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A non-null result is always SDK input, because the zero-amount case returns null
			// after publishing progress.
			if (result != null) {
				// 需在活动执行之后进行操作
				startPay(payMode, result);
			} else if (!isFinishing()) {
				// This also runs after a zero-amount success; it is skipped only because payReturn
				// has already called finish.
				Toast.makeText(WashOrderActivity.this, "未完成支付", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values != null && values.length == 1) {
				switch (values[0]) {
				case 1: // 处理不用支付情况
					// Empty strings stand in for SDK status and info because no external payment
					// took place.
					processPayResult(true, "", "");
					break;
				default:
					break;
				}
			}
		}
	}

	// 事件处理
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtCoupon:// 显示优惠券选择框
				showCouponDialog();
				break;
			case R.id.txtPay: // 支付功能处理
				// A new task is started on every tap, since an AsyncTask instance can only be
				// executed once.
				new orderPayTask().execute();
				break;
			default:
				break;
			}
		}
	};
}
