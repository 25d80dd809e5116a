/*
 * Turns a broadcast's pay_result extra into listener calls. A null or empty value is ignored,
 * exactly "pay_ok" calls onSucc, and any other value calls onFail, always with an empty message.
 * An instance built without a listener ignores every broadcast.
 */
package com.valnovia.severrOreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolin.ecar.android.utils.StringHelper;

public class WXPayReceiver extends BroadcastReceiver {
	private IResultListener callback;

	public WXPayReceiver() {
		super();
	}

	public WXPayReceiver(Context context, IResultListener callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || this.callback == null)
			return;
		String resultCode = intent.getStringExtra("pay_result");
		if (StringHelper.isNullOrEmpty(resultCode))
			return;
		if (resultCode.equals("pay_ok")) {
			this.callback.onSucc(resultCode, "");
		} else {
			this.callback.onFail(resultCode, "");
		}
	}

	public interface IResultListener {
		public void onSucc(String resultCode, String msg);

		public void onFail(String resultCode, String msg);
	}

}
