/*
 * Shows a placeholder "reward tasks" screen: a title bar whose back text finishes the activity and
 * whose extra button is hidden, and a summary line with fixed "in development" text.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zennolin.ecar.android.R;

public class SettingWeActivity extends Activity {

	private TextView txtfanhui;

	private TextView tvTitle;

	private TextView btThers;
	private TextView tvSummary;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since Android rejects window features once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_setting);
		Ct_intiTopTitle();
		initCtrls();
	}

	private void Ct_intiTopTitle() {
		txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("有奖任务");
		btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
	}

	private void initCtrls() {

		tvSummary = (TextView) findViewById(R.id.tvSummary);
		// The summary text is fixed and does not depend on the starting intent.
		intent = getIntent();
		tvSummary.setText("任务开发中，敬请期待");
	}
}
