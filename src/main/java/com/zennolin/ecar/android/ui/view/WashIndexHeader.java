/*
 * A header view for the wash index list that inflates its layout and fills in today's date and
 * weekday. When weather data is given, it also fills in the type, current weather and PM value.
 * All work happens once, in the constructor.
 */
package com.zennolin.ecar.android.ui.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.utils.ResUtil;

import java.util.Calendar;
import java.util.Locale;

public class WashIndexHeader extends LinearLayout 
{
	Context context;
	
	private TextView txtTime;
	private TextView txtWeek;
	private TextView txtType;
	private TextView txtPMValue;
	private TextView txtWeatherNow;
	private TextView txtTemperature;
	
	public WashIndexHeader(Context context)
	{
		// Passing null data means only the date and weekday are filled in.
		this(context, null);
	}
	
	public WashIndexHeader(Context context, String[] wdata)
	{
		super(context);
		this.context = context;
		this.initCtrls(wdata);
	}
	
	private void initCtrls(String[] wdata)
	{
		LayoutInflater.from(this.context).inflate(R.layout.wash_index_list_header, this, true);
		this.txtTime = (TextView)this.findViewById(R.id.txtTime);
		this.txtWeek = (TextView)this.findViewById(R.id.txtWeek);
		this.txtType = (TextView)this.findViewById(R.id.txtType);
		this.txtPMValue = (TextView)this.findViewById(R.id.txtPMValue);
		this.txtWeatherNow = (TextView)this.findViewById(R.id.txtWeatherNow);
		this.txtTemperature = (TextView)this.findViewById(R.id.txtTemperature);
		
		// The date is formatted as month and day without leading zeros, so March 5 shows as
		// "3月5日".
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		String date = (String)DateFormat.format("M月d日", calendar);
		this.txtTime.setText(date);
		// The weekday text comes from ResUtil, with "周" passed as the prefix.
		this.txtWeek.setText(ResUtil.getWeekDay(calendar, "周"));
		
		// At least four entries are required, but only indices 0 to 2 are read: index 0 is the
		// type, 1 the current weather and 2 the PM value.
		if (wdata != null && wdata.length >= 4) {
			this.txtPMValue.setText(wdata[2]);
			this.txtType.setText(wdata[0]);
			this.txtWeatherNow.setText(wdata[1]);
		}
	}
}
