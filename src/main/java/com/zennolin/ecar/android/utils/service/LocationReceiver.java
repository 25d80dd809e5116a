/*
 * Dispatches location broadcasts by their "type" extra. A "loc" broadcast passes its location
 * string and items array to the listener. A "final" broadcast stops locService.
 */
package com.zennolin.ecar.android.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 定位广播接收器
 */
public class LocationReceiver extends BroadcastReceiver {

	private LocationChangeListener locationChangeListener;

	public LocationReceiver() {

	}

	public LocationReceiver(Context context,
			LocationChangeListener locationChangeListener) {
		this.locationChangeListener = locationChangeListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String type = intent.getStringExtra("type");
			if (type.equals("loc")) {
				String location = intent.getStringExtra("location");
				String[] items=intent.getStringArrayExtra("items");
				if (locationChangeListener != null) {
					// The name and code parameters are always passed as null here; only location
					// and items come from the intent.
					locationChangeListener.onArrived(location,null,null,items);
				}
			}else if(type.equals("final")){
				// Stopping the service does not depend on a listener, so an instance built with
				// the empty constructor still handles "final".
				context.stopService(new Intent(context, locService.class));			
			}
		}
	}

	public interface LocationChangeListener {
		void onArrived(String location,String name,String code,String[] items);
	}
}
