/*
 * Turns a WeChat payment broadcast into a success or failure callback based on its "pay_result"
 * string.
 */
package com.zennolin.ecar.android.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolin.ecar.android.utils.StringHelper;

public class WXPayReceiver extends BroadcastReceiver {

	private IResultListener callback;

	public WXPayReceiver() {

	}

	public WXPayReceiver(Context context,
			IResultListener extra) {
		callback = extra;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && callback != null) {
			
			String code = intent.getStringExtra("pay_result");
			
			// A missing or empty result is dropped without calling either method.
			if(StringHelper.isNullOrEmpty(code)){
				return;
			}
			
			// Only the exact string "pay_ok" counts as success; any other code goes to onFail, and
			// msg is always empty.
			if(code.equals("pay_ok")){
				callback.onSucc(code, "");
			}else{
				callback.onFail(code, "");
			}
			
		}
	}

	public interface IResultListener {
		void onSucc(String code, String msg);
		void onFail(String code, String msg);
	}
}
