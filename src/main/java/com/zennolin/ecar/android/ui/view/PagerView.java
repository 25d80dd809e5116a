/*
 * Footer with a single load-more text that forwards each tap to the listener given at
 * construction.
 */
package com.zennolin.ecar.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.R;

public class PagerView  extends LinearLayout{
	TextView txtMore;
	Context context;
	IPagerListener callback;
	
	
	public PagerView(Context context,IPagerListener callback)
	{
		super(context);
		this.context = context;
		this.callback = callback;
		initCtrls();
	}
	
	private void initCtrls(){
		LayoutInflater.from(context).inflate(R.layout.pager_view, this, true);
		txtMore = (TextView) findViewById(R.id.txtMore);
		txtMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener taps do nothing; the listener is fixed at construction and
				// has no setter.
				if(callback!=null)
				{
					callback.onLoadMore();
				}
			}
		});
	}
	
	public static interface IPagerListener
	{
		void onLoadMore();
	}
	

}
