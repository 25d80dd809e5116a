/*
 * A dialog with no title bar whose whole content is a VersionDialogView built from the title, the
 * text and the callback.
 */
package com.zennolin.ecar.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zennolin.ecar.android.ui.view.VersionDialogView;

/**
 * 新版本提示框
 */
public class VersionDialog extends Dialog {

	public interface UpgradeCallback {
		void doUpgrade();

		void cancel();
	}

	public VersionDialog(Context context, String title, String content, UpgradeCallback callback) {
		super(context);
		// Must come before setContentView, because Android throws when a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new VersionDialogView(context, title, content, callback));
	}
}
