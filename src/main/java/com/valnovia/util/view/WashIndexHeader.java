/*
 * Builds a list header that inflates wash_index_list_header and fills it once, at construction:
 * today's date and weekday from a Calendar and, when given enough strings, three weather-related
 * texts. Nothing updates the views afterwards, so showing new data means building a new header.
 */
package com.valnovia.util.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.R;

import java.util.Calendar;
import java.util.Locale;

public class WashIndexHeader extends LinearLayout {
    Context context;

    public WashIndexHeader(Context context) {
        this(context, null);
    }

    public WashIndexHeader(Context context, String[] wdata) {

        super(context);
        this.context = context;
        initCtrls(wdata);
    }

    private TextView txtTime;
    private TextView txtWeek;
    private TextView txtType;
    private TextView txtPMValue;
    private TextView txtWeatherNow;
    private TextView txtTemperature;

    private void initCtrls(String[] wdata) {

        LayoutInflater.from(context).inflate(R.layout.wash_index_list_header, this, true);

        txtTime = (TextView) findViewById(R.id.txtTime);
        txtWeek = (TextView) findViewById(R.id.txtWeek);
        txtType = (TextView) findViewById(R.id.txtType);
        txtPMValue = (TextView) findViewById(R.id.txtPMValue);
        txtWeatherNow = (TextView) findViewById(R.id.txtWeatherNow);
        txtTemperature = (TextView) findViewById(R.id.txtTemperature);

        // The date is formatted month first, then day; for example, March 5 renders as 3月5日.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);// 获取当前日期
        String date = (String) DateFormat.format("M月d日", calendar);
        txtTime.setText(date);

        txtWeek.setText(ResUtil.getWeekDay(calendar, "周"));

        // A null array or one with fewer than four entries leaves these views at their layout
        // defaults. Index 0 goes to the type text, 1 to the current weather and 2 to the PM value.
        if (wdata != null && wdata.length >= 4) {
            txtPMValue.setText(wdata[2]);
            txtType.setText(wdata[0]);
            txtWeatherNow.setText(wdata[1]);
        }


    }

}
