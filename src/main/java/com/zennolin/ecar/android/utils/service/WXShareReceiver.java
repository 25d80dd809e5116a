/*
 * Reports a share outcome to a listener by reading the "pay_result" extra and splitting it into
 * success or failure.
 */
package com.zennolin.ecar.android.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolin.ecar.android.utils.StringHelper;

public class WXShareReceiver extends BroadcastReceiver {

	private IResultListener callback;

	public WXShareReceiver() {

	}

	public WXShareReceiver(Context context,IResultListener extra) {
		callback = extra;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && callback != null) {
			
			String info = intent.getStringExtra("pay_result");
			
			// An empty or absent result triggers neither callback.
			if(StringHelper.isNullOrEmpty(info)){
				return;
			}
			
			// Exactly "pay_ok" means success; any other value is passed to onFail unchanged, with
			// an empty message.
			if(info.equals("pay_ok")){
				callback.onSucc(info, "");
			}else{
				callback.onFail(info, "");
			}	
			
		}
	}

	public interface IResultListener {
		void onSucc(String code,String msg);
		void onFail(String code,String msg);
	}
}
