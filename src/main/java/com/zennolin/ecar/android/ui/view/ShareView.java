/*
 * Row of share targets in a RadioGroup that reports each checked change to the listener as a
 * number.
 */
package com.zennolin.ecar.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolin.ecar.android.R;

public class ShareView  extends LinearLayout{
	TextView txtMore;
	Context context;
	private RadioGroup  funcContainer;
	IShareListener callback;
	/**
	 * The listener may be null, in which case check changes are ignored.
	 */
	public ShareView(Context context,IShareListener callback){
		super(context);
		this.context = context;
		this.callback = callback;
		initCtrls();
	}
	
	private void initCtrls(){
		LayoutInflater.from(context).inflate(R.layout.share_to, this, true);
		funcContainer = (RadioGroup)findViewById(R.id.funcContainer);
		funcContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(callback!=null)
					callback.onSelect(checkedId==R.id.btnFriend?1:checkedId==R.id.btnMoment?2:3);
			}
		});
	}
	
	public static interface IShareListener
	{
		void onSelect(int target_pos);
	}
}
