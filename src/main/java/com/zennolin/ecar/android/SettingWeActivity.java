/*
 * Shows a static text page whose title and summary depend on the "type" extra. "0" sets only the
 * title, "1" sets a title and a summary, and any other value, including a missing one, shows a
 * third title with a fixed summary. Without an intent the layout's own text stays.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.StringHelper;

public class SettingWeActivity extends Activity {
	
	private MainTitle mainTitle;
	private Intent intent;
	private TextView tvSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_setting);
        initCtrls();
		
	} 
	
	private void initCtrls(){
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		tvSummary = (TextView) findViewById(R.id.tvSummary);
		intent = getIntent();
		if(intent != null){
			String type = intent.getStringExtra("type");
			mainTitle.HideThers();
			// Checks the extra for emptiness before equals, so a missing "type" falls through to
			// the last branch.
			if(!StringHelper.isNullOrEmpty(type) && type.equals("0")){
				mainTitle.setTitleText("关于我们");				
			}
			else if(!StringHelper.isNullOrEmpty(type) && type.equals("1")){
				mainTitle.setTitleText("服务条款");	
				tvSummary.setText("服务条款 ");
			}
			else{
				mainTitle.setTitleText("有奖任务");	
				tvSummary.setText("任务开发中，敬请期待");
			}
		}
	}
}
