/*
 * Relays a broadcast's cid, usercarid and parcelled UserInfo extras to the IAuthResultListener
 * given at construction; the no-argument constructor leaves the listener null, so such an instance
 * ignores every broadcast.
 */
package com.valnovia.severrOreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolin.ecar.android.model.UserInfo;

public class UserAuthReceiver extends BroadcastReceiver {
	private IAuthResultListener callback;

	public UserAuthReceiver() {
		super();
	}

	public UserAuthReceiver(Context context, IAuthResultListener callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || this.callback == null)
			return;
		String cid = intent.getStringExtra("cid");
		// A missing usercarid extra arrives as -1, and the listener is still called with it.
		int usercarid = intent.getIntExtra("usercarid", -1);
		UserInfo _user = intent.getParcelableExtra("_id");
		this.callback.onSucc(cid, usercarid, _user);
	}

	public interface IAuthResultListener {
		public void onSucc(String cid, int usercarid, UserInfo user);
	}

}
