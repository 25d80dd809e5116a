/*
 * Relays a sign-in broadcast to a listener. It reads the cid, user-car id and UserInfo extras,
 * sets the push alias derived from cid, then calls back with the three values.
 */
package com.zennolin.ecar.android.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.utils.ResUtil;

public class UserAuthReceiver extends BroadcastReceiver {

	private IAuthResultListener callback;

	public UserAuthReceiver() {
		
	}

	/**
	 * The context is not stored; the empty constructor leaves callback null, so no alias is set
	 * and nothing is reported.
	 */
	public UserAuthReceiver(Context context, IAuthResultListener extra) {
		callback = extra;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && callback != null) {

			String cid = intent.getStringExtra("cid");

			// -1 signals that the broadcast carried no user-car id.
			int usercarid = intent.getIntExtra("usercarid",-1);
			
			UserInfo user = intent.getParcelableExtra("_id");

			// 设置别名
			JPushInterface.setAlias(context, ResUtil.getPushAlias(cid), null);
			
			// The callback fires even when cid or user are absent, so listeners must accept null
			// values.
			callback.onSucc(cid,usercarid,user);
		}
	}

	public interface IAuthResultListener {
		void onSucc(String cid, int usercarid, UserInfo user);
	}
}
