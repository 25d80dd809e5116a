// Stand-in for BeeFramework (the other version's framework): the "please wait" dialog that
// AQuery.progress shows while a request runs.
package com.BeeFramework.view;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {
	public ProgressDialog mDialog;

	public MyProgressDialog(Context context, String message) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
	}
}
