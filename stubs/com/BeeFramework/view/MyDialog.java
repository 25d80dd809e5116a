// Stand-in for BeeFramework (the other version's framework): a dialog with a title, a message and
// two buttons; the caller sets their click listeners.
package com.BeeFramework.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyDialog extends Dialog {
	public Button positive, negative;

	public MyDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(message);
		root.addView(text);
		positive = new Button(context);
		positive.setText("确定");
		root.addView(positive);
		negative = new Button(context);
		negative.setText("取消");
		root.addView(negative);
		setContentView(root);
	}
}
