/*
 * Shows the share layout without the system title bar, setting the MainTitle caption to the share
 * text and calling HideThers on it; no data is loaded.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.zennolin.ecar.android.ui.view.MainTitle;

public class UserShareActivity extends Activity {

	private MainTitle mainTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_share);

		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		mainTitle.setTitleText("分享");
		mainTitle.HideThers();
	}

}
