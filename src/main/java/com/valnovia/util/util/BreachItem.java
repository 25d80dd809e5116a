/*
 * Shows one breach record as an inflated row only when given exactly six strings; a null array or
 * any other length leaves the layout empty and every text field null.
 */
package com.valnovia.util.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.R;

public class BreachItem extends LinearLayout {
	Context context;
	TextView txtTime;
	TextView txtBehaviour;
	TextView txtLocation;
	TextView txtFine;
	TextView txtDeductScore;

	public BreachItem(Context context) {
		this(context, null);
	}

	public BreachItem(Context context, String[] data) {
		super(context);
		this.context = context;
		if (data != null && data.length == 6) {
			LayoutInflater.from(context).inflate(R.layout.breach_result_item, this, true);
			txtTime = (TextView) findViewById(R.id.txtTime);
			txtBehaviour = (TextView) findViewById(R.id.txtBehaviour);
			txtLocation = (TextView) findViewById(R.id.txtLocation);
			txtFine = (TextView) findViewById(R.id.txtFine);
			txtDeductScore = (TextView) findViewById(R.id.txtDeductScore);
			txtTime.setText(data[0]);
			// Index order is 0 time, 1 and 2 joined as the behaviour, 3 location, 4 fine, and 5
			// the deducted score with 分 appended.
			txtBehaviour.setText(data[1]+data[2]);
			txtLocation.setText(data[3]);
			txtFine.setText(data[4]);
			txtDeductScore.setText(data[5]+"分");
		}
	}

}
