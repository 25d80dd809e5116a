/*
 * Container inflated from a fixed layout whose inner llOperator row receives operator views.
 * addOperatorItem appends them in call order, and getLlOperator exposes the row for direct
 * changes.
 */
package com.zennolin.ecar.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zennolin.ecar.android.R;

public  class OrderOperatorView extends LinearLayout{
	private Context context;
	private LinearLayout llOperator;

	public LinearLayout getLlOperator() {
		return llOperator;
	}

	/**
	 * This is the only constructor, so the view is built from XML or with an explicit
	 * AttributeSet.
	 */
	public OrderOperatorView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		initCtrls();
		
	}
	
	private void initCtrls(){
		LayoutInflater.from(context).inflate(R.layout.my_order_operator, this,true);
		llOperator = (LinearLayout)findViewById(R.id.llOperator);
	}
	
	public void addOperatorItem(View v){
		llOperator.addView(v);
	}
}
