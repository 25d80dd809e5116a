/*
 * Hands a CarInfo carried in a broadcast to a listener supplied at construction.
 */
package com.zennolin.ecar.android.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolin.ecar.android.model.CarInfo;

public class CarAddedReceiver extends BroadcastReceiver {

	private IResultListener callback;

	public CarAddedReceiver() {

	}

	/**
	 * The context argument is unused; only the listener is kept. The no-argument constructor
	 * leaves the callback null, so such an instance ignores every broadcast.
	 */
	public CarAddedReceiver(Context context,IResultListener extra) {
		callback = extra;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && callback != null) {
			
			// The car is read from the "_id" extra, and nothing is reported when that extra is
			// absent.
			CarInfo car = intent.getParcelableExtra("_id");

			if (car!=null) {
				callback.onSucc(car);
			}
		}
	}

	public interface IResultListener {
		void onSucc(CarInfo car);
	}
}
