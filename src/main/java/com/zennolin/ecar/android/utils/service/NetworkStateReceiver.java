/*
 * Recomputes a process-wide connectivity flag on each broadcast and shows a short toast when no
 * connection is found.
 */
package com.zennolin.ecar.android.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Static and shared across the process; it stays false until the first broadcast arrives and
	 * then holds the latest result.
	 */
	public static boolean isConnected=false;
	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		
		// Given the grouping, any non-null active network counts as connected. For example, with
		// mobile and wifi both disconnected but getActiveNetworkInfo() non-null, the flag is true
		// and no toast appears.
		isConnected=(mobNetInfo != null && mobNetInfo.isConnected())
					|| (wifiNetInfo != null && wifiNetInfo.isConnected()
					|| activeNetInfo != null);

		if (!isConnected) {
			Toast.makeText(context, "无网络，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
}
