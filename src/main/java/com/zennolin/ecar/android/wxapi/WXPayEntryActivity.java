/*
 * Passes the launching intent to the WeChat API with this activity as the event handler, then
 * finishes. onResp turns the response into a broadcast under action, which subclasses may replace.
 */
package com.zennolin.ecar.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 微信支付的返回: 把结果广播给支付界面(WXPayReceiver)后关闭 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	protected String action = "com.zennolin.ecar.android.pay.wx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 counts as paid; every other code, whether cancel or error, sends pay_no.
		sendBroadcast(new Intent(action).putExtra("pay_result", resp.errCode == 0 ? "pay_ok" : "pay_no"));
	}
}
