/*
 * Shows one breach record from a six-element string array in an inflated row layout.
 */
package com.zennolin.ecar.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.R;

public class BreachItem extends LinearLayout{
	TextView txtTime,txtBehaviour,txtLocation,txtFine,txtDeductScore;
	Context context; 
	
	public BreachItem(Context context)
	{
		this(context,null);
	}
	
	public BreachItem(Context context, String[] breachdata)
	{
		super(context);
		this.context = context;
		initCtrls(breachdata);
	}

	private void initCtrls(String[] breachdata)
	{
		// Only an array of exactly six entries is shown. With null or any other length nothing is
		// inflated, the view stays empty and the TextView fields stay null.
		if(breachdata!=null&&breachdata.length==6)
		{
			LayoutInflater.from(context).inflate(R.layout.breach_result_item, this,true);
			txtTime = (TextView) findViewById(R.id.txtTime);
			txtBehaviour = (TextView) findViewById(R.id.txtBehaviour);
			txtLocation = (TextView) findViewById(R.id.txtLocation);
			txtFine = (TextView) findViewById(R.id.txtFine);
			txtDeductScore = (TextView) findViewById(R.id.txtDeductScore);
			
			txtTime.setText(breachdata[0]);
			// Indexes 1 and 2 are joined with no separator into one behaviour line, e.g. {"a","b"}
			// gives "ab".
			txtBehaviour.setText(breachdata[1]+breachdata[2]);
			txtLocation.setText(breachdata[3]);
			txtFine.setText(breachdata[4]);
			// The score always gets the same one-character suffix.
			txtDeductScore.setText(breachdata[5]+"\u5206");
		}
	}
}
