/*
 * Runs one violation query in the background from the intent sent by BreachActivity and lists the
 * records it returns. The AsyncTask builds the request from the cityData and carData arrays and
 * shows the full plate through publishProgress. It then posts the encrypted parameters; on a reply
 * with code 0 it saves the query as the "breachHistory" preference and parses the records.
 * onPostExecute then fills the result layout. Pressing the back key returns the saved history
 * string to BreachActivity so it can refresh its fast-query entry.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.model.BreachRecord;
import com.valnovia.util.util.BreachItem;
import com.valnovia.util.util.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreachResultActivity extends Activity implements View.OnClickListener 
{
	private LinearLayout llResult;
	private TextView txtRetry,txtQuery;
	private TextView txtCarNo , txtOther;
	
	/**
	 * Joined history string written by the background task on success; it stays null otherwise,
	 * and back() returns it either way.
	 */
	private String cacheParams;
	private String carNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.breach_result);
		Ct_intiTopTitle();
		initCtrls();
	}

	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txt=((TextView)findViewById(R.id.tvTitle));
		txt.setText("查询结果");
		((TextView)findViewById(R.id.btThers)).setVisibility(View.GONE);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isHandled = false;
		// The hardware back key goes through back() so the caller receives RESULT_OK with the
		// history; the title-bar back button finishes without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
			isHandled = true;
		} else
		{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
	private void back()
	{
		Intent intent = new Intent();
		intent.putExtra("cacheParams", cacheParams);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	private void initCtrls()
	{
		txtRetry = (TextView) findViewById(R.id.txtRetry);
		txtOther = (TextView) findViewById(R.id.txtOther);
		txtCarNo = (TextView) findViewById(R.id.txtCarNo);
		txtQuery = (TextView) findViewById(R.id.txtQuery);
		llResult = (LinearLayout) findViewById(R.id.llResult);
		// The query starts as soon as the views are bound, using the intent that started this
		// activity.
		new breachQueryTask().execute(getIntent());
		txtQuery.setOnClickListener(this);
		txtRetry.setOnClickListener(this);
		txtOther.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			
		}
	}
	private void fillRecord(List<BreachRecord> result)
	{
		// Old rows are removed, then one BreachItem per record is added, fed date, info, code,
		// area, money and score as strings.
		llResult.removeAllViews();
		for(BreachRecord br : result)
		{
			
			llResult.addView(new BreachItem(this, new String[]{br.getDate(),br.getInfo(),br.getCode(),br.getArea(),""+br.getMoney(),""+br.getScore()}));
		}
	}
	
	class breachQueryTask extends AsyncTask<Intent, String, List<BreachRecord> >
	{	
		@Override
		protected List<BreachRecord> doInBackground(Intent... params)
		{
			List<BreachRecord> listRecord = null;
			if(params != null && params.length >= 1 && params[0] != null)
			{
				// Positions follow BreachActivity: cityData holds the city id at 0 and the plate
				// prefix at 2; carData holds plate, engine, frame and registration.
				String[] cityData = params[0].getStringArrayExtra("cityData");
				String [] carData = params[0].getStringArrayExtra("carData");
				
				carNo = carData[0];
				
				Map<String , String > reqParams = ResUtil.getParams();
				// hphm is the URL-encoded prefix plus plate, so 沪A with 12345 sends the encoding
				// of 沪A12345.
				reqParams.put("hphm", ResUtil.UrlEncode(cityData[2] + carNo));
				reqParams.put("city_id", cityData[0]);
				reqParams.put("car_type", "02");
				reqParams.put("classno", carData[2]);
				reqParams.put("engineno", carData[1]);
				reqParams.put("registno", carData[3]);
				
				try
				{
					publishProgress(cityData[2] + carNo);
					String ret = HttpHelper.post(BreachResultActivity.this, ResUtil.getReqUrl("ViolationQuery"), ResUtil.encryParams(reqParams), null);
					JSONObject jo = new JSONObject(ret);
					if(jo.getInt("code") == 0)
					{
						// Saved in the order prefix, city id, plate, frame, engine, registration,
						// which BreachActivity splits back into cityRecord.
						cacheParams = StringHelper.join(new String[]{cityData[2],cityData[0],carData[0],carData[2],carData[1],carData[3]}, ",");
						SPHelper.GetEdit(BreachResultActivity.this).putString("breachHistory", cacheParams).commit();
						
						JSONArray jarr = jo.getJSONArray("historys");
						listRecord = new ArrayList<BreachRecord>();
						for(int i = 0 ; i < jarr.length() ; i ++)
						{
							listRecord.add(new BreachRecord(jarr.getJSONObject(i)));
						}
						return listRecord;
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// A non-zero code or an IO or JSON failure yields null, and onPostExecute then leaves
			// the list as it was.
			return null;
		}
		
		@Override
		protected void onPostExecute(List<BreachRecord> result)
		{
			// A null or empty result leaves the layout untouched.
			if(result != null && result.size() > 0)
			{
				fillRecord(result);
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			// Runs on the UI thread with the single plate string published from doInBackground.
			if(values != null && values.length == 1 && !StringHelper.isNullOrEmpty(values[0]))
			{
				txtCarNo.setText(values[0]);
			}
		}
	}
}
