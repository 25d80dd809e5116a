/*
 * A LinearLayout that inflates the version-update layout, shows a title and release notes, and
 * passes taps on its two buttons to an upgrade callback. The four-argument constructor stores the
 * context, texts and callback before calling initUI, because initUI reads all of them. With a null
 * callback, both buttons do nothing.
 */
package com.zennolin.ecar.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.ui.VersionDialog;

/**
 * The view of Dialog for version update. <br/>
 */
public class VersionDialogView extends LinearLayout {
	
	Context context;
	private TextView txtTitle;
	private TextView txtContent;
	private TextView txtUpdateNow;
	private TextView txtCancelUpdate;
	
	private String title;
	private String content;
	private VersionDialog.UpgradeCallback callback;
	
	/**
	 * One listener serves both buttons and picks the action by view id: the not-update view calls
	 * cancel and the update-now view calls doUpgrade.
	 */
	OnClickListener onClickListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			  switch (view.getId()) {
				
				case R.id.not_update_text_view:
					if(callback != null){
						callback.cancel();
					}
					break;
					
				case R.id.update_now_text_view:
					if(callback != null){
						callback.doUpgrade();
					}
					break;
			} 
		}
		 
	};

	public VersionDialogView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public VersionDialogView(Context context,String title,String content,VersionDialog.UpgradeCallback callback){
		// Chains to the XML constructor with no attributes; the fields are then set before initUI
		// reads them.
		this(context,null);
		this.context=context;
		this.title=title;
		this.content=content;
		this.callback=callback;
		this.initUI();
	}
	

	/**
	 * init ui
	 */
	private void initUI() {
		LayoutInflater.from(context).inflate(R.layout.version_update, this, true);
		txtTitle = (TextView) findViewById(R.id.title_text_view);
		txtContent = (TextView) findViewById(R.id.content_text_view);
		txtUpdateNow = (TextView) findViewById(R.id.update_now_text_view);
		txtCancelUpdate = (TextView) findViewById(R.id.not_update_text_view);
		
		// Appends a fixed suffix to the title; by string concatenation a null title shows as
		// "null" followed by the suffix.
		txtTitle.setText(title + "新版发布");
		// Turns each literal backslash-n pair from the server text into a real line break, so
		// "a\\nb" shows as two lines; content must not be null.
		txtContent.setText(content.replace("\\n", "\n"));	
		
		txtUpdateNow.setOnClickListener(onClickListener);
		txtCancelUpdate.setOnClickListener(onClickListener);
	}
}
