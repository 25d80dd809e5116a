/*
 * Wraps the platform dialog builder so that callers get themed dialogs by constructing
 * CusAlertDialog.Builder instead of AlertDialog.Builder, with nothing else changed.
 */
package com.draberia.Alter.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The library's dialog: its Builder is AlertDialog.Builder with the CusAlertDialog theme
 * (values/styles_dialog.xml) as the dialog's own look.
 */
public class CusAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context, R.style.CusAlertDialog);
		}
	}
}
