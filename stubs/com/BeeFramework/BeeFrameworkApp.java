// Stand-in for BeeFramework (the other version's framework): the image options the screens pass
// to the image loader, and the debug view the home tab's hidden panel opens.
package com.BeeFramework;

import android.content.Context;

import com.BeeFramework.view.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BeeFrameworkApp {
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private static BeeFrameworkApp instance;

	public static BeeFrameworkApp getInstance() {
		if (instance == null) {
			instance = new BeeFrameworkApp();
		}
		return instance;
	}

	/** Crash logs are written by CustomExceptionHandler; this only says that debugging is on. */
	public void showBug(Context context) {
		new ToastView(context, "debug").show();
	}
}
