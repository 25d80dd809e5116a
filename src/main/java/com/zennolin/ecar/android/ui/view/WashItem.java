/*
 * A row view for one wash service, built from a five-entry string array: name, price, item id,
 * store id and store name. Tapping the pay view opens WashOrderActivity for a result, with those
 * values as extras.
 */
package com.zennolin.ecar.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.ContActivity;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.WashOrderActivity;
import com.zennolin.ecar.android.utils.StringHelper;

public class WashItem extends RelativeLayout
{
	Context context;
	
	TextView txtWashName;
	TextView txtNowPrice;
	TextView txtPay;

	public WashItem(Context context)
	{
		this(context, null);
	}
	
	public WashItem(Context context, String[] dataItem)
	{
		super(context);
		this.context = context;
		this.initCtrls(dataItem);
	}
	
	private void initCtrls(final String[] dataItem)
	{
		// Any array that is not exactly five entries long leaves the row empty: no layout is
		// inflated and the text views stay null.
		if (dataItem == null || dataItem.length != 5) {
			return;
		}
		LayoutInflater.from(this.context).inflate(R.layout.wash_store_details_clean_item, this, true);
		this.txtWashName = (TextView)this.findViewById(R.id.txtWashName);
		this.txtNowPrice = (TextView)this.findViewById(R.id.txtNowPrice);
		this.txtPay = (TextView)this.findViewById(R.id.txtPay);
		
		this.txtWashName.setText(dataItem[0]);
		// The price string is in hundredths, so "1500" becomes 15.0 before currency formatting; a
		// non-numeric value throws NumberFormatException.
		this.txtNowPrice.setText("现价："+ StringHelper.getCurrencyString(Double.valueOf(dataItem[1]) / 100));
		
		this.txtPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be an Activity for the cast below. The extras map index 3 to
				// sid, 4 to sname, 2 to id and 0 to name, and the raw, unscaled price goes under
				// price.
				Intent intent = new Intent(context, WashOrderActivity.class);
				intent.putExtra("sid", dataItem[3]);
				intent.putExtra("sname", dataItem[4]);
				intent.putExtra("id", dataItem[2]);
				intent.putExtra("name", dataItem[0]);
				intent.putExtra("price", dataItem[1]);
				((Activity)context).startActivityForResult(intent, ContActivity.WASH_STORE_ORDER_REQUEST_CODE);
			}
		});
	}
}
