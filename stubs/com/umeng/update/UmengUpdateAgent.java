// Stand-in for the Umeng update SDK: there is no update server; update reports status 1 (no
// update) to the listener at once.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(1, null);
		}
	}

	/**
	 * Empty, so nothing is shown, while Umeng's showUpdateDialog opens a dialog offering the
	 * update that was found.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
