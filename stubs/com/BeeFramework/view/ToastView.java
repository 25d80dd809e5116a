// Stand-in for BeeFramework (the other version's framework): a short toast with a text or a string resource.
package com.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

public class ToastView {
	private final Toast toast;

	public ToastView(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public ToastView(Context context, int resId) {
		toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		toast.show();
	}
}
